/*
 * Animates the board sprite's scale animation to the given target value.
 */
package app.ui2

import sprite.BoardSprite
suspend fun moveAnimateStep(board: BoardSprite, target: Float){
    board.animations.scale.animateTo(target)
}
