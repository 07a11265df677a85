/*
 * Tweens the board offset leftward over timeInMs milliseconds, with y reset to zero.
 */
package app.ui2

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.core.BaseViewModel
import sprite.BoardSprite

suspend fun moveSlideToLeftTweenStep(board: BoardSprite, model: GameBoardViewModel, timeInMs: Int){
    // X is minus half the board width plus half the screen width, so 400 and 1000 give -700.
    val toPos = -(model.boardWidth/2 + BaseViewModel.screenSize().width/2)
    board.animations.offset.animateTo(Offset(toPos, 0f), tween(timeInMs))
}
