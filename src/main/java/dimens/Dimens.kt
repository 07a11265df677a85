package dimens

import androidx.compose.ui.geometry.Size

/**
 * Scales the layout numbers, which are written for a 800 dp wide landscape screen, to the screen in use.
 */
object Dimens {
    var factor = 1f

    fun scaled(n: Number): Float = n.toFloat() * factor
}

fun scaled(n: Number): Float = Dimens.scaled(n)

fun scaledSize(n: Number): Float = Dimens.scaled(n)

// Board geometry (board units are dp).
fun cardScale(): Float = 0.8f

val liftDistance: Float get() = scaled(20)

val bottomInset: Size get() = Size(0f, scaled(60))
