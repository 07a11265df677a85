package app.ui2

import sprite.BoardSprite

/**
 * Suspends until alpha reaches 1f, using the default spring animation spec.
 */
suspend fun moveFadeInStep(board: BoardSprite){
    board.animatables().alpha.animateTo(1f)
}
