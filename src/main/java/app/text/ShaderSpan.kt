package app.text

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import s0.ShaderSource
import t0.ShaderBrush
import x1.PaintAlpha

/*
Span that draws text with a shader brush.
The shader is only set once a size has been supplied through setSource;
the alpha is applied on every draw.
 */
class ShaderSpan(private val shaderBrush: ShaderBrush, private val alpha: Float) : CharacterStyle(), UpdateAppearance {
    private var shaderSource: ShaderSource? = null

    /**
     * Passing null stops shader updates, but a shader already set on the paint stays on it.
     */
    fun setSource(source: ShaderSource?) {
        shaderSource = source
    }

    override fun updateDrawState(paint: TextPaint?) {
        paint?.let { p ->
            shaderSource?.let { source ->
                val size = source.size
                // The shader is rebuilt on every draw from the source's current size.
                p.shader = shaderBrush.createShader(size)
            }
            // Alpha is applied even when no source has been set yet.
            PaintAlpha.setAlpha(p, alpha)
        }
    }
}
