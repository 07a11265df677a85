/*
 * Animates the board offset leftward without a tween spec, resetting y to zero.
 */
package app.ui2

import androidx.compose.ui.geometry.Offset
import app.core.BaseViewModel
import sprite.BoardSprite

suspend fun moveSlideToLeftStep(board: BoardSprite, model: GameBoardViewModel){
    // Board width 400 and screen width 1000 give x equal to -700.
    val toPos = -(model.boardWidth/2 + BaseViewModel.screenSize().width/2)
    board.animations.offset.animateTo(Offset(toPos, 0f))
}
