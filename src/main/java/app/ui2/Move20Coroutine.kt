/*
 * Animates the sprite's scale back to 1 over duration milliseconds, suspending until the tween
 * completes.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

internal suspend fun move20Coroutine(sprite: BoardSprite, duration: Int) {
    sprite.animations.scale.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = duration
        )
    )
}
