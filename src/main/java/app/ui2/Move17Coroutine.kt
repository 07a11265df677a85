/*
 * Instantly hides the sprite by snapping its alpha to zero.
 */
package app.ui2

import sprite.BoardSprite

internal suspend fun move17Coroutine(sprite: BoardSprite) {
    sprite.animations.alpha.snapTo(0f)
}
