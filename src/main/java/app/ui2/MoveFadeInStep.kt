/*
 * Animates the board sprite's alpha to 1f, without a tween spec, from a coroutine.
 */
package app.ui2

import sprite.BoardSprite
suspend fun moveFadeInStep(board: BoardSprite){
    board.animations.alpha.animateTo(1f)
}
