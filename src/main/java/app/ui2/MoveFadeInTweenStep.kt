/*
 * Fades the board sprite's alpha to 1f over a tween lasting timeFrame milliseconds.
 */
package app.ui2

import androidx.compose.animation.core.tween
import sprite.BoardSprite

suspend fun moveFadeInTweenStep(board: BoardSprite, timeFrame: Int){
    board.animations.alpha.animateTo(1f, tween(timeFrame))
}
