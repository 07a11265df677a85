/*
 * Moves the sprite vertically to y over 150 milliseconds, keeping the x offset it has when called.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

internal suspend fun selectAnimationCoroutine(
    sprite: BoardSprite,
    y: Float,
) {
    sprite.animations.offset.animateTo(
        targetValue = sprite.animations.offset.value.copy(y = y),
        animationSpec = tween(150)
    )
}
