/*
 * Tweens the sprite's offset rightward over duration milliseconds, replacing any y offset with
 * zero.
 */
package app.ui2

import app.core.BaseViewModel

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import sprite.BoardSprite

internal suspend fun moveSlideToRightTweenStep(
    sprite: BoardSprite,
    viewModel: GameBoardViewModel,
    duration: Int,
) {
    // Card width 80, board width 600 gives x = 40 + 300 = 340.
    sprite.animations.offset.animateTo(
        targetValue = Offset(
            viewModel.cardSize.width / 2 + BaseViewModel.boardSize().width / 2,
            0f
        ),
        animationSpec = tween(
            durationMillis = duration
        )
    )
}
