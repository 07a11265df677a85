package app.ui2

import sprite.BoardSprite

/**
 * Sets the rotation at once, cancelling any rotation still running.
 */
suspend fun rotateStep(board: BoardSprite, target: Float){
    board.animations.rotation.snapTo(target)
}
