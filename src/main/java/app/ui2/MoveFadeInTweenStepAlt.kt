/*
 * Fades board alpha to full opacity with a tween of timeFrame milliseconds.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

suspend fun moveFadeInTweenStepAlt(board: BoardSprite, timeFrame: Int){
    board.animations.alpha.animateTo(1f, tween(timeFrame))
}
