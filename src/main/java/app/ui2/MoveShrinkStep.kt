/*
 * Animates the board sprite's scale down to zero, with no tween spec.
 */
package app.ui2

import sprite.BoardSprite
suspend fun moveShrinkStep(board: BoardSprite){
    board.animations.scale.animateTo(0f)
}
