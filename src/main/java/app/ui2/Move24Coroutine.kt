package app.ui2

import app.core.BaseViewModel

import androidx.compose.ui.geometry.Offset
import sprite.BoardSprite

internal suspend fun moveSlideToRightStep(sprite: BoardSprite, viewModel: GameBoardViewModel) {
    // Same target as moveSlideToRightTweenStep, applied instantly: piece 80, board 600 gives x = 340.
    sprite.animations.offset.snapTo(
        targetValue = Offset(
            viewModel.cardSize.width / 2 + BaseViewModel.boardSize().width / 2,
            0f
        ),
    )
}
