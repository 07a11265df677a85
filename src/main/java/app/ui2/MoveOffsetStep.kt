/*
 * Animates the board sprite's offset to a point derived from x and boardDimension.
 */
package app.ui2

import androidx.compose.ui.geometry.Offset
import sprite.BoardSprite

/**
 * E.g. 100, -10, 800 gives (90, 750).
 */
suspend fun moveOffsetStep(board: BoardSprite, x: Float, direction: Int, boardDimension: Int){
    // X is shifted by direction, while y is always boardDimension minus 50.
    board.animations.offset.animateTo(Offset(x + direction, boardDimension - 50f))
}
