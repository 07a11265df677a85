/*
 * Fades the sprite fully out over duration milliseconds; the call returns once the fade finishes.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

internal suspend fun move25Coroutine(sprite: BoardSprite, duration: Int) {
    sprite.animations.alpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = duration
        )
    )
}
