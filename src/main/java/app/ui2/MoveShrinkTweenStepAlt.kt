/*
 * Animates board scale to 0f using a tween of timeFrame milliseconds.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

suspend fun moveShrinkTweenStepAlt(board: BoardSprite, timeFrame: Int){
    board.animations.scale.animateTo(0f, tween(timeFrame))
}
