/*
 * Fades the sprite out to zero alpha over duration milliseconds, returning once the fade
 * completes.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

internal suspend fun moveToCurrentPlayerCoroutine(sprite: BoardSprite, duration: Int) {
    sprite.animations.alpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = duration
        )
    )
}
