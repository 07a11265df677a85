/*
 * Runs one game table. The view model keeps the Compose flags the screen reads for buttons,
 * dialogs and notices. It also turns game events into sprite moves on the board session it reaches
 * through Game.instance.baseViewModel. On creation it registers itself as Game.instance.scene. The
 * local seat is always players.first(): playSelected hands that player the selected cards, and
 * findPlayableCards dims the candidates that cannot answer the last play. Most board methods
 * return without effect when no session is set.
 */
package app.ui2

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.viewModelScope
import ads.SoundManager
import app.api.model.Player
import app.core.Card
import app.core.Hand
import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import app.prefs.GameRules
import app.ui.AppViewModel
import sprite.BoardSprite
import sprite.BoardSprite.CardPosition
import cardgame.BaseViewModel
import dimens.Dimens
import game.Game
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameViewModel : BaseViewModel() {

    companion object {
        /**
         * Card size and margin are base values of 130 by 150 and 30, passed through Dimens.scaled.
         */
        val cardSize = Size(Dimens.scaled(130), Dimens.scaled(150))
        val cardMargin = Dimens.scaled(30)
    }

    val passEnabled = mutableStateOf(false)
    val playEnabled = mutableStateOf(false)
    val reactEnabled = mutableStateOf(false)
    val handEnabled = mutableStateOf(false)
    val tokenEnabled = mutableStateOf(false)
    val pendingCards = mutableStateOf<List<Card>?>(null)
    val showQuitDialog = mutableStateOf(false)
    val showClosingEqualize = mutableStateOf(false)
    val showForceEqualize = mutableStateOf(false)
    val showResults = mutableStateOf(false)
    val showRevolutionNotice = mutableStateOf(false)
    val showClearNotice = mutableStateOf(false)
    val showRanking = mutableStateOf(false)
    // The online room's connection (OnlineIndicator).
    val connected = mutableStateOf(true)
    /**
     * True for three seconds after a reaction is sent. While it is set, showReaction ignores
     * calls, so at most one reaction goes out per three seconds.
     */
    var reactionBusy = mutableStateOf(false)
        private set

    /**
     * Example: with roundCount 5, currentRound 6 gives dealNumber 5, and currentRound 3 gives 3.
     */
    override fun refreshState() {
        // After the last deal the title stays on that one.
        dealNumber.value = minOf(Game.instance.deal.currentRound, Game.instance.rule.roundCount)
    }

    init {
        Game.instance.scene = this
        // The local seat may react while it is not playing.
        reactEnabled.value = true
        // The built-in reactions r0 to r7 come first. The product's own reaction items are
        // appended after them.
        reactions().addAll(listOf("r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7"))
        // add user reactions
        AppViewModel.instance.product.value?.let { player ->
            player.items?.forEach {
                // Only items whose names start with "r" count as reactions. A null product or a
                // null item list adds nothing.
                if (it.startsWith("r")) {
                    reactions().add(it)
                }
            }
        }
    }

    override fun showReaction(reaction: String) {
        if (reactionBusy.value) {
            return
        }
        // The menu and dialog close before the reaction is sent from the local seat, which is
        // players.first().
        reactionMenu.close()
        dialog.value = false
        reactionBusy.value = true
        Game.instance.deal.players.first().sendReaction(reaction)
        // The unlock runs in viewModelScope, so it is dropped together with the view model.
        viewModelScope.launch {
            delay(3000)
            reactionBusy.value = false
        }
    }

    /**
     * Every hand sprite is lowered and undimmed first. Then the sprites of the given cards move,
     * shown, to the seat's position: seat 0 goes to Hand and seats 1 to 3 go to Player1 to
     * Player3. Any other seat moves nothing.
     */
    fun playCardsTo(cards: ArrayList<Card>, seat: Int) {
        val session = Game.instance.baseViewModel ?: return
        session.boardCards.filter { it.position == CardPosition.Hand }.forEach {
            it.isRaised = false
            it.isDimmed = false
        }
        val hand = cards.map { session.spriteOf(it) }
        when (seat) {
            0 -> {
                session.moveCards(hand, CardPosition.Hand, true)
            }
            1 -> {
                session.moveCards(hand, CardPosition.Player1, true)
            }
            2 -> {
                session.moveCards(hand, CardPosition.Player2, true)
            }
            3 -> {
                session.moveCards(hand, CardPosition.Player3, true)
            }
        }
    }

    /**
     * Stops sounds and clears the play, pass and overlay flags for a new deal, and sets the deal
     * number back to 1.
     */
    fun resetState() {
        SoundManager.instance.stopSounds()
        clearOverlay.value = false
        playEnabled.value = false
        passEnabled.value = false
        statusFlag.value = false
        snackbar.value = false
        paywall.value = false
        dialog.value = false
        dealNumber.value = 1
    }

    /**
     * Uses the same seat mapping as playCardsTo but passes show through and leaves the hand
     * sprites' raised and dimmed state as it is.
     */
    fun moveCards(cards: ArrayList<Card>, seat: Int, show: Boolean) {
        val session = Game.instance.baseViewModel ?: return
        val hand = cards.map { session.spriteOf(it) }
        when (seat) {
            0 -> {
                session.moveCards(hand, CardPosition.Hand, show)
            }
            1 -> {
                session.moveCards(hand, CardPosition.Player1, show)
            }
            2 -> {
                session.moveCards(hand, CardPosition.Player2, show)
            }
            3 -> {
                session.moveCards(hand, CardPosition.Player3, show)
            }
        }
    }

    fun playSelected() {
        val vm = Game.instance.baseViewModel
        // Nothing selected, or a dimmed card that can't be played now: the turn stays as it is, Pass included.
        if (vm == null || vm.selectedCards.isEmpty() || vm.selectedCards.any { it.isDimmed }) return
        // Turn 0 and a disabled Pass are set before the player plays.
        vm?.turn = 0
        passEnabled.value = false
        // The selected sprites are undimmed and their cards become the local player's hand.cards.
        // Then play() is called on that player.
        val cards = ArrayList<Card>()
        Game.instance.baseViewModel?.selectedCards?.forEach {
            it.isDimmed = false
            cards.add(it.card)
        }
        val player = Game.instance.deal.players.first() as GamePlayer
        player.hand.cards = cards
        val player2 = Game.instance.deal.players.first() as GamePlayer
        player2.play()
    }

    override fun collectTrick(seat: Int) {
        // The target is the position at seat + 2 in CardPosition's declaration order. For example,
        // seat 1 gives values()[3].
        val target = CardPosition.values()[seat + 2]
        // The Center sprites are captured before any move, so only the finished trick is
        // collected.
        val lastTrick = Game.instance.baseViewModel?.boardCards?.filter { it.position == CardPosition.Center } ?: listOf()
        Game.instance.deal.players.forEach { player ->
            if (player.isPassed) {
                (player as GamePlayer).viewModel.showPass(false, immediate = false)
                player.isPassed = false
            }
        }
        // The trick's cards are out of play: findPlayableCards skips locked CurrentPlayer cards.
        lastTrick.forEach { it.isLocked = true }
        Game.instance.baseViewModel?.moveCards(lastTrick, target, true)
    }

    /**
     * Builds one face-down sprite for each card of the deck dealt with the rule's joker count. The
     * sprite id is the card's deck index.
     */
    override fun dealHand() {
        val hand = ArrayList<BoardSprite>()
        val deck = Game.instance.dealer
        val jokerCount = Game.instance.rule.jokerCount
        deck.getDeck(jokerCount).forEachIndexed { index, card ->
            var target = CardPosition.Waiting
            for (player in Game.instance.deal.players) {
                // A card found by id in a seat's pile goes to that seat; seat 0 maps to
                // CurrentPlayer. A card in no pile stays Waiting.
                if ((player as GamePlayer).hand.pile.any { it.id == card.id }) {
                    target = when (player.seatIndex) {
                        0 -> CardPosition.CurrentPlayer
                        1 -> CardPosition.Player1
                        2 -> CardPosition.Player2
                        3 -> CardPosition.Player3
                        else -> CardPosition.CurrentPlayer
                    }
                    break
                }
            }
            val sprite = BoardSprite(
                id = index,
                animations = BoardSprite.Animations(),
                card = card,
                position = target,
                faceUp = false)
            hand.add(sprite)
        }
        // The new sprite list goes to the board session as a whole.
        Game.instance.baseViewModel?.setSprites(hand)
        // A resumed deal: the cards of the trick in progress are laid out on the table, and shown.
        val onTable = (Game.instance.deal as MultiplayerGame).playedCards
        val trick = hand.filter { s -> onTable.any { it.id == s.card.id } }
        Game.instance.baseViewModel?.moveCards(trick, CardPosition.Center, false)
        // The move is made with show false. Alpha is then snapped to 1, so the trick's cards
        // appear at once without a fade.
        viewModelScope.launch { trick.forEach { it.animations.alpha.snapTo(1f) } }
    }

    override fun hideMessage() {
        // The message shown now is captured. After 2 seconds it is cleared only if it is still the
        // same one, so a newer message is not erased by an older timer.
        val dismissMessage = message.value
        viewModelScope.launch {
            delay(2000)
            if (dismissMessage == message.value) {
                message.value = null
            }
        }
    }

    override fun playToCenter(cards: ArrayList<Card>, seat: Int) {
        val session = Game.instance.baseViewModel ?: return
        // the seat is not used: the cards always go to the center
        val sprites = cards.map { session.spriteOf(it) }
        // The cards are sorted by their current x offset, so they land in the center from left to
        // right.
        session.moveCards(sprites.sortedWith(OffsetXComparator()), CardPosition.Center, true)
    }

    /**
     * Undims the hand and lays it out again. It then clears the overlay and the current sprites,
     * and passes the selected sprites to returnSprites.
     */
    override fun clearHandCards() {
        val session = Game.instance.baseViewModel ?: return
        session.boardCards.filter { it.position == CardPosition.Hand }.forEach { sprite ->
            sprite.isDimmed = false
        }
        session.layoutHand(false, 0)
        session.selectedCards.let { sprites ->
            clearOverlay.value = false
            session.clearCurrentSprites()
            session.returnSprites(sprites)
        }
    }

    /**
     * Returns the candidate cards that the local hand's isPlayable accepts against lastCards, and
     * sets isDimmed on the rest. With no session the list is empty.
     */
    override fun findPlayableCards(lastCards: ArrayList<Card>): ArrayList<Card> {
        val tricks = ArrayList<Card>()
        // Candidates are hand cards plus unlocked CurrentPlayer cards; each one that cannot be
        // played is dimmed.
        val sprites = Game.instance.baseViewModel?.boardCards?.filter { sprite ->
            sprite.position == CardPosition.Hand ||
                    (sprite.position == CardPosition.CurrentPlayer && !sprite.isLocked)
        } ?: listOf()
        val player = Game.instance.deal.players.first()
        sprites.forEachIndexed { index, sprite ->
            if (((player as GamePlayer).hand as Hand).isPlayable(sprite.card, lastCards)) {
                tricks.add(sprite.card)
                sprites[index].isDimmed = false
            } else {
                // isDimmed = cannot be played: drawn dimmed
                sprites[index].isDimmed = true
            }
        }
        // The hand is laid out again only when something is playable. If nothing is, every
        // candidate stays dimmed and the layout is left as it was.
        if (tricks.size > 0) {
            Game.instance.baseViewModel?.layoutHand(false, 0)
        }
        return tricks
    }
}
