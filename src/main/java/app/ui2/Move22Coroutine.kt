/*
 * Instantly resets the sprite's scale to 1, without any animation.
 */
package app.ui2

import sprite.BoardSprite

internal suspend fun move22Coroutine(sprite: BoardSprite) {
    sprite.animations.scale.snapTo(1f)
}
