/*
 * Renders the board's card sprites as styled boxes stacked at the centre of a full-size Box, each
 * moved by its own animation values. When the board is measured, the screen and board sizes in dp
 * go to BaseViewModel.setSizes, and the hand is laid out again. Only cards in the hand are
 * clickable, and their taps go to viewModel.onCardTapped.
 */
package board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import app.core.BaseViewModel
import app.core.Card
import app.ui.AppViewModel
import sprite.BoardSprite.CardPosition
import app.ui2.GameBoardViewModel
import boardstyle.BoardStyle
import dimens.scaled

/**
 * Draws every card sprite of the board around its centre; a tap on a card goes to the board.
 */
@Composable
fun GameBoard(appViewModel: AppViewModel, viewModel: GameBoardViewModel, style: BoardStyle) {
    val density = LocalDensity.current.density
    val configuration = LocalConfiguration.current
    val cardSize = viewModel.cardSize
    Box(
        Modifier.fillMaxSize().onSizeChanged {
            // The screen size comes from the configuration in dp and the board size from the
            // measured pixels divided by density, so both reach setSizes in dp. For example, 1100
            // px at density 2.75 becomes 400 dp.
            val screen = Size(configuration.screenWidthDp.toFloat(), configuration.screenHeightDp.toFloat())
            BaseViewModel.setSizes(screen, Size(it.width / density, it.height / density))
            // The hand is laid out again after every size change so it fits the new board.
            viewModel.layoutHand(false, 0)
        },
    ) {
        for (sprite in viewModel.boardCards) {
            // Keyed by sprite id so each card keeps its own composition when the list order
            // changes.
            key(sprite.id) {
                val motion = sprite.animations
                val red = sprite.card.suit == Card.Suit.Heart || sprite.card.suit == Card.Suit.Diamond
                // Cards in the hand are always drawn face up, whatever the sprite's faceUp flag
                // says.
                val faceUp = sprite.faceUp || sprite.position == CardPosition.Hand
                Box(
                    Modifier.align(Alignment.Center)
                        .zIndex(sprite.depth.toFloat())
                        .graphicsLayer {
                            translationX = motion.offset.value.x * density
                            translationY = motion.offset.value.y * density
                            scaleX = motion.scale.value
                            scaleY = motion.scale.value
                            rotationZ = motion.rotation.value
                            alpha = if (sprite.hidden) 0f else motion.alpha.value
                        }
                        .size(cardSize.width.dp, cardSize.height.dp)
                        .clip(RoundedCornerShape(scaled(6).dp))
                        .background(if (!faceUp) style.back else if (sprite.isDimmed) style.face.copy(alpha = style.dimmed).compositeOver(Color.Gray) else style.face)
                        .border(scaled(if (sprite.isSelected) 3 else 1).dp, if (sprite.isSelected) style.selected else style.border, RoundedCornerShape(scaled(6).dp))
                        .then(if (sprite.position == CardPosition.Hand) Modifier.clickable { viewModel.onCardTapped(sprite) } else Modifier),
                ) {
                    if (faceUp) {
                        Text(
                            sprite.card.shortName(),
                            Modifier.align(Alignment.TopStart).graphicsLayer { translationX = 4 * density; translationY = 2 * density },
                            color = if (red) style.red else style.black,
                            fontSize = scaled(16).sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}
