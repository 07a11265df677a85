/*
 * Linear interpolation helpers for Float and Int values.
 */
package app.math

import kotlin.math.roundToInt

object Interpolator
{
    @Suppress("unused")
    fun lerp(start:Float, stop:Float, fraction:Float):Float = (start * (1.0f - fraction)) + (stop * fraction)

    // Rounds the scaled difference; for example, lerpInt(0, 10, 0.25f) gives 0 + round(2.5) = 3.
    fun lerpInt(start:Int, stop:Int, fraction:Float):Int = start + (((stop - start).toDouble()) * fraction).roundToInt()
}
