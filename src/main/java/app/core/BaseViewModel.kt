package app.core

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import sprite.BoardSprite
import sprite.BoardSprite.CardPosition
import dimens.scaled
import game.Game
import kotlinx.coroutines.CoroutineScope

/**
 * The board: every card sprite of the deal and where it lies. Lengths are in dp, offsets from the
 * centre of the board.
 */
open class BaseViewModel : ViewModel() {

    companion object {
        private var screen = Size(800f, 400f)
        private var board = Size(800f, 400f)

        fun screenSize(): Size = screen
        fun boardSize(): Size = board

        // Called by GameBoard when it is measured.
        fun setSizes(screenSize: Size, boardSize: Size) {
            screen = screenSize
            board = boardSize
        }
    }

    val boardCards = mutableStateListOf<BoardSprite>()
    val selectedCards: List<BoardSprite> get() = boardCards.filter { it.isSelected }
    // The number of cards to pick during the card exchange; 0 when no count is required. While
    // it is set, the screen shows the exchange prompt over the local hand.
    var selectedCount = 0
        set(value) {
            field = value
            Game.instance.scene?.pendingCards?.value =
                if (value > 0) boardCards.filter { it.position == CardPosition.Hand }.map { it.card } else null
            // The reaction picker gives way to the exchange prompt.
            Game.instance.scene?.reactEnabled?.value = value == 0
            // The exchange starts with nothing selected or dimmed, and its prompt shows Give rather than Play.
            if (value > 0) {
                Game.instance.scene?.clearHandCards()
                Game.instance.scene?.playEnabled?.value = false
            }
        }
    // The local seat's index, and whether it waits for the others after playing or passing.
    var seatIndex = 0
    var waiting = false
    var centerCount = 0
    var dealCount = 0
    var turn = 0

    val cardSize: Size get() = Size(scaled(60), scaled(84))
    val selectionOffset: Float get() = scaled(20)
    val raisedOffset: Float get() = scaled(10)
    val centerCardSpacing: Float get() = scaled(30)
    val handCardSpacing: Float get() = scaled(36)
    val handBottomInset: Float get() = cardSize.height + scaled(12)
    val boardWidth: Float get() = boardSize().width
    val boardHeight: Float get() = boardSize().height

    // The main thread with its frame clock, which the card animations need.
    val scope = CoroutineScope(viewModelScope.coroutineContext + AndroidUiDispatcher.Main)

    open fun moveCards(cards: List<BoardSprite>, to: CardPosition, animated: Boolean) {}

    open fun layoutHand(animated: Boolean = false, duration: Int = 0) {}

    open fun onCardTapped(sprite: BoardSprite) {}

    open fun onResumeEnded() {}

    open fun runComputerTurn() {}

    fun spriteOf(card: Card): BoardSprite = boardCards.first { it.card.id == card.id }

    // A new deal: the sprites replace the old ones and go to their seats.
    fun setSprites(sprites: List<BoardSprite>) {
        boardCards.clear()
        boardCards.addAll(sprites)
        centerCount = 0
        dealCount = 0
        selectedCount = 0
        for (position in CardPosition.values()) {
            moveCards(sprites.filter { it.position == position }, position, false)
        }
        moveCards(sprites.filter { it.position == CardPosition.CurrentPlayer }, CardPosition.Hand, true)
    }

    fun clearCurrentSprites() {
        boardCards.forEach { it.isSelected = false }
    }

    // Cards taken back into the hand are laid out again.
    fun returnSprites(sprites: List<BoardSprite>) {
        moveCards(sprites, CardPosition.Hand, true)
        layoutHand(false, 0)
    }

    // The local player plays these cards.
    fun playCards(cards: List<BoardSprite>) {
        cards.forEach { it.isSelected = true }
        // Play shows while cards are selected, as for tapped ones: a play refused before the turn begins stays on it.
        Game.instance.scene?.playEnabled?.value = true
        Game.instance.scene?.playSelected()
    }

    suspend fun playComputerTurn() {}

    fun endTurn() {}
}
