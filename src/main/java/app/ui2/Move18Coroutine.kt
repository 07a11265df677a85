/*
 * Snaps the sprite's offset upward, with x zero, without animating.
 */
package app.ui2

import app.core.BaseViewModel

import androidx.compose.ui.geometry.Offset
import sprite.BoardSprite

internal suspend fun moveSlideToTopStep(sprite: BoardSprite, viewModel: GameBoardViewModel) {
    // Card height 100, board height 600: y = -(50 + 300) = -350.
    sprite.animations.offset.snapTo(
        targetValue = Offset(0f, -(viewModel.cardSize.height / 2 + BaseViewModel.boardSize().height / 2)),
    )
}
