package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

internal suspend fun rotateCoroutine(sprite: BoardSprite, rotation: Float, duration: Int) {
    // Turns the sprite to the given angle in degrees over duration milliseconds.
    sprite.animations.rotation.animateTo(
        targetValue = rotation,
        animationSpec = tween(
            durationMillis = duration
        )
    )
}
