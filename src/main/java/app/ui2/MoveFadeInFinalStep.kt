/*
 * Animates the board sprite's alpha to full opacity, using no tween spec.
 */
package app.ui2

import sprite.BoardSprite
suspend fun moveFadeInFinalStep(board: BoardSprite){
    board.animations.alpha.animateTo(1f)
}
