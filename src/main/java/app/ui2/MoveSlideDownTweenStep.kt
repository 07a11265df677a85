/*
 * Tweens the board offset straight up over timeInMs, with x reset to zero.
 */
package app.ui2

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.core.BaseViewModel
import sprite.BoardSprite

suspend fun moveSlideToTopTweenStep(board: BoardSprite, model: GameBoardViewModel, timeInMs: Int){
    // Y is minus half the board height plus half the screen height, so board 600 and screen 1000
    // give -800.
    val toPos = -(model.boardHeight/2 + (BaseViewModel.screenSize().height)/2)
    board.animations.offset.animateTo(Offset(0f, toPos), tween(timeInMs))
}
