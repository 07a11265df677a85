package app.ui2

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.viewModelScope
import ads.SoundManager
import app.api.model.Player
import app.game.Game
import app.model.GamePlayer
import app.model.GameRule
import app.model.Hand
import app.service.GameService
import app.ui.AppViewModel
import app.util.Dimens
import board.BoardSprite
import board.BoardSprite.CardPosition
import cardgame.BaseViewModel
import cardgame.Card
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameViewModel : BaseViewModel() {

    companion object {
        val REACTION_WIDTH = Size(Dimens.scale(130), Dimens.scale(150))
        val MARGIN = Dimens.scale(30)
    }

    val passEnabled = mutableStateOf(false)
    val playEnabled = mutableStateOf(false)
    val reactEnabled = mutableStateOf(false)
    val handEnabled = mutableStateOf(false)
    private val pendingCards = mutableStateOf(listOf<Player>())
    var reactionBusy = mutableStateOf(false)
        private set

    override fun refreshState() {
        statusText.value = Game.get().room.status
    }

    init {
        Game.get().addListener(this)
        // Eight built-in reactions come first, followed by owned items whose names start with r.
        reactions().addAll(listOf("r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7"))
        // add user reactions
        AppViewModel.get().product.value?.let { player ->
            player.items?.forEach {
                if (it.startsWith("r")) {
                    reactions().add(it)
                }
            }
        }
    }

    override fun showReaction(reaction: String) {
        // Taps that arrive while a reaction is still on its three-second cooldown are dropped
        // without sending anything.
        if (reactionBusy.value) {
            return
        }
        reactionMenu.close()
        dialog.value = false
        reactionBusy.value = true
        Game.get().room.sendReaction(reaction, 0)
        // Clears the busy flag 3000 ms later, so at most one reaction goes out every three
        // seconds.
        viewModelScope.launch {
            delay(3000)
            reactionBusy.value = false
        }
    }

    fun playCardsTo(cards: ArrayList<Card>, seat: Int) {
        val session = Game.get().getSession() ?: return
        // Lowers and unhighlights every hand card before the move, so no earlier selection is left
        // raised.
        session.sprites.filter { it.position == CardPosition.Hand }.forEach {
            it.setRaised(false)
            it.setHighlighted(false)
        }
        val hand = cards.map { session.spriteOf(it) }
        // A seat outside 0 to 3 matches no branch and moves nothing.
        when (seat) {
            0 -> {
                session.moveTo(hand, CardPosition.Hand, true)
            }
            1 -> {
                session.moveTo(hand, CardPosition.Player1, true)
            }
            2 -> {
                session.moveTo(hand, CardPosition.Player2, true)
            }
            3 -> {
                session.moveTo(hand, CardPosition.Player3, true)
            }
        }
    }

    fun resetState() {
        SoundManager.get().clearSounds()
        clearOverlay().value = false
        playEnabled.value = false
        passEnabled.value = false
        statusFlag.value = false
        snackbar.value = false
        paywall.value = false
        dialog.value = false
        statusText.value = 1
    }

    fun moveCards(cards: ArrayList<Card>, seat: Int, show: Boolean) {
        val session = Game.get().getSession() ?: return
        val hand = cards.map { session.spriteOf(it) }
        // Same seat mapping as playCardsTo; show is passed to moveTo as given.
        when (seat) {
            0 -> {
                session.moveTo(hand, CardPosition.Hand, show)
            }
            1 -> {
                session.moveTo(hand, CardPosition.Player1, show)
            }
            2 -> {
                session.moveTo(hand, CardPosition.Player2, show)
            }
            3 -> {
                session.moveTo(hand, CardPosition.Player3, show)
            }
        }
    }

    fun submitPlay() {
        val vm = Game.get().getSession()
        // The turn is reset before the play is submitted.
        vm?.turn = 0
        passEnabled.value = false
        val cards = ArrayList<Card>()
        Game.get().getSession()?.currentSprites?.forEach {
            it.setHighlighted(false)
            cards.add(it.card)
        }
        // The first room player must be a GamePlayer, or this cast throws.
        val player = Game.get().room.players.first() as GamePlayer
        player.hand.select(cards)
        val player2 = Game.get().room.players.first() as GamePlayer
        player2.play()
    }

    override fun selectPlayer(seat: Int) {
        // Relies on the declaration order of CardPosition, with seat 0 mapping to ordinal 2; seat
        // + 2 outside the enum throws.
        val target = CardPosition.values()[seat + 2]
        val lastTrick = Game.get().getSession()?.sprites?.filter { it.position == CardPosition.Center } ?: listOf()
        Game.get().room.players.forEach { player ->
            if (player.isActive) {
                hideBubble((player as GamePlayer).bubble, immediate = false)
                player.isActive = false
            }
        }
        if (Game.get().room.isRunning.not()) {
            GameService.get().stop()
        }
        Game.get().getSession()?.moveSprites(lastTrick, target)
    }

    override fun dealHand() {
        val hand = ArrayList<BoardSprite>()
        val deck = Game.get().deck
        val count = (Game.get().rule as GameRule).cardCount
        // Each dealt card goes to the seat of the player whose hand holds it. Cards in no hand
        // stay Waiting, and seats outside 0 to 3 fall back to CurrentPlayer.
        deck.deal(count).forEachIndexed { index, card ->
            var target = CardPosition.Waiting
            for (player in Game.get().room.players) {
                if ((player as GamePlayer).hand.cards.contains(card)) {
                    target = when (player.seat) {
                        0 -> CardPosition.CurrentPlayer
                        1 -> CardPosition.Player1
                        2 -> CardPosition.Player2
                        3 -> CardPosition.Player3
                        else -> CardPosition.CurrentPlayer
                    }
                    break
                }
            }
            // The id is the card's index in this deal.
            val sprite = BoardSprite(
                id = index,
                motion = BoardSprite.Motion(),
                card = card,
                position = target,
                flipped = false)
            hand.add(sprite)
        }
        Game.get().getSession()?.setSprites(hand)
    }

    override fun hideMessage() {
        // Captures the current message so that only that message is cleared; a newer one shown
        // within the 2000 ms delay stays visible.
        val dismissMessage = message.value
        viewModelScope.launch {
            delay(2000)
            if (dismissMessage == message.value) {
                message.value = null
            }
        }
    }

    override fun playToCenter(cards: ArrayList<Card>, seat: Int) {
        val session = Game.get().getSession() ?: return
        // the seat is not used: the cards always go to the center
        val sprites = cards.map { session.spriteOf(it) }
        // Sorting by x keeps the cards in their on-screen left-to-right order in the center.
        session.moveSprites(sprites.sortedWith(CardRankComparator()), CardPosition.Center)
    }

    override fun clearHandCards() {
        val session = Game.get().getSession() ?: return
        session.sprites.filter { it.position == CardPosition.Hand }.forEach { sprite ->
            sprite.setHighlighted(false)
        }
        session.arrange(false)
        // Runs only while a selection exists; the selection is cleared before its sprites are
        // returned.
        session.currentSprites?.let { sprites ->
            clearOverlay().value = false
            session.clearCurrentSprites()
            session.returnSprites(sprites)
        }
    }

    override fun findPlayableCards(lastCards: ArrayList<Card>): ArrayList<Card> {
        val tricks = ArrayList<Card>()
        // Candidates are hand cards plus unlocked CurrentPlayer cards; each playable one is
        // highlighted.
        val sprites = Game.get().getSession()?.sprites?.filter { sprite ->
            sprite.position == CardPosition.Hand ||
                    (sprite.position == CardPosition.CurrentPlayer && !sprite.isLocked)
        } ?: listOf()
        val player = Game.get().room.players.first()
        sprites.forEachIndexed { index, sprite ->
            if (((player as GamePlayer).hand as Hand).canPlay(sprite.card, lastCards)) {
                tricks.add(sprite.card)
                sprites[index].setHighlighted(true)
            }
        }
        // The session is rearranged only when at least one card is playable.
        if (tricks.size > 0) {
            Game.get().getSession()?.arrange(false)
        }
        return tricks
    }
}
