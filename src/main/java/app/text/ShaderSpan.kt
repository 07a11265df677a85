package app.text

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.roundToInt

/*
Span that draws text with a shader brush.
The shader is only set once a size has been supplied through setSource;
the alpha is applied on every draw.
 */
class ShaderSpan(private val shaderBrush: ShaderBrush, private val alpha: Float) : CharacterStyle(), UpdateAppearance {
    private var shaderSource: Rect? = null

    /**
     * Passing null stops shader updates, but a shader already set on the paint stays on it.
     */
    fun setSource(source: Rect?) {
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
            if (!alpha.isNaN()) p.alpha = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        }
    }
}
