/*
 * Shrinks the board sprite's scale to zero with a timeFrame-millisecond tween.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

suspend fun moveShrinkTweenStep(board: BoardSprite, timeFrame: Int){
    board.animations.scale.animateTo(0f, tween(timeFrame))
}
