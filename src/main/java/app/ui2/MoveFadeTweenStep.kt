package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

/**
 * tween runs for timeFrame milliseconds with default easing, not a spring.
 */
suspend fun moveFadeTweenStep(board: BoardSprite, timeFrame: Int){
    board.animatables().scale.animateTo(0f, tween(timeFrame))
}
