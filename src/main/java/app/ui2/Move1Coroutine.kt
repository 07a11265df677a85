/*
 * Fades the sprite's alpha to the given value over duration milliseconds, suspending until the
 * tween ends.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

internal suspend fun move1Coroutine(sprite: BoardSprite, alpha: Float, duration: Int) {
    sprite.animations.alpha.animateTo(
        targetValue = alpha,
        animationSpec = tween(
            durationMillis = duration
        )
    )
}
