package sprite

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import app.core.Card

/**
 * One card drawn on the board. Offsets are in dp from the centre of the board.
 */
class BoardSprite(
    val id: Int,
    val animations: Animations = Animations(),
    val card: Card,
    position: CardPosition,
    faceUp: Boolean = false,
) {
    enum class CardPosition { Waiting, Center, CurrentPlayer, Player1, Player2, Player3, Hand }

    class Animations {
        val offset = Animatable(Offset.Zero, Offset.VectorConverter)
        val scale = Animatable(1f)
        val alpha = Animatable(0f)
        val rotation = Animatable(0f)
    }

    var position by mutableStateOf(position)
    var faceUp by mutableStateOf(faceUp)
    var order by mutableStateOf(0)
    var depth by mutableStateOf(id)
    var baseDepth = id
    var isSelected by mutableStateOf(false)
    // Cannot be played with the current selection: drawn dimmed.
    var isDimmed by mutableStateOf(false)
    var hidden by mutableStateOf(false)
    var isRaised by mutableStateOf(false)
    var isLocked by mutableStateOf(false)

    val sortKey: Int get() = card.suit.ordinal
}
