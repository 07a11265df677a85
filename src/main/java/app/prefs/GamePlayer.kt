/*
 * Models one seat at the table and ties the shared Game singleton's deal and scene to that seat's
 * view model. Seat 0 is the local player: its turn, exchange and pass steps set scene messages,
 * enabled buttons and selection counts, then wait for input. Every other seat gets an AiStrategy,
 * which is told about played and exchanged cards and is scheduled to play after a delay. Play,
 * pass and swap are sent to the deal as GameEvents, and the deal's results come back through
 * playCards, markPassed, sendCards and receiveCards. Delayed work runs on a viewModelScope and
 * reaches the player through a WeakReference, so a discarded player makes the pending work a
 * no-op.
 */
package app.prefs

import ads.Analytics
import ads.LogLevel
import ads.SoundManager
import androidx.lifecycle.viewModelScope
import app.core.Card
import app.core.Hand
import app.core.PlayerType
import game.DealState
import game.EventType
import game.Game
import game.GameEvent
import game.GameMode
import app.settings2.GameSettings
import app.settings2.TimeScaling
import app.ui.AppViewModel
import app.ui2.GamePlayerViewModel
import app.ui2.GameViewModel
import com.summitgames.president.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * numPlayers splits the exchange counts between tables under six players and tables of six or
 * more. rank is passed to the AI as its mode in Friendly games.
 */
class GamePlayer(
    index: Int,
    nbPlayers: Int,
    name: String,
    nameColor: String,
    val avatar: String,
    val country: String,
    val rank: Int,
    type: PlayerType,
    val viewModel: GamePlayerViewModel
) : app.core.GamePlayer {
    /**
     * Seat 0 is the local seat, and the methods below branch on it to choose between the UI path
     * and the AI or remote path.
     */
    override var seatIndex: Int
    override var nameColor: String
    override var isPassed = false
    /**
     * Time of the last markPassed, in seconds since the epoch as a Double. resetPassed reads it to
     * keep the pass marker up for at least 2 seconds.
     */
    private var lastActionTime = 0.0

    /**
     * Starts as an empty Trick, and several methods cast hand to Trick. Below, hand.pile is used
     * as the cards held and hand.cards as the current selection.
     */
    override var hand: Hand = Trick()
    override var type = PlayerType.Human
    /**
     * Set from assignRank when the hand empties. It chooses how many cards are exchanged and which
     * message is shown.
     */
    var role = SocialRank.Undefined
    override var name: String = ""
    val numPlayers = nbPlayers

    /**
     * Seat 0's cards that have been sent but not yet removed from the pile. flushSentCards takes
     * them and clears the field.
     */
    private var pendingCards: ArrayList<Card>? = null
    /**
     * Seat 0's received cards while their message is on screen. clearReceivedCards acts only while
     * this is non-null.
     */
    private var receivedCards: ArrayList<Card>? = null
    /**
     * sendCards stores the recipient here, and flushSentCards delivers to it. receiveCards
     * overwrites it with the sender.
     */
    private var cardsFrom: GamePlayer? = null
    /**
     * Non-null only while seat 0 is choosing cards to give. swapRandomCards and cancelSwap do
     * nothing when it is null, and sendCards uses it to decide whether to flush at once.
     */
    private var giveTarget: GamePlayer? = null

    override var score = 0
    override var handScore = 0

    /**
     * Null for seat 0 and set for every other seat by init.
     */
    private var gameHelper: AiStrategy? = null
    private var showTurnHint = false

    /**
     * A Friendly game passes the player's rank as the AI mode. Other modes use mode 100 when the
     * rank is zero or more, and keep the default when it is negative.
     */
    init {
        seatIndex = index
        this.type = type
        this.name = name
        this.nameColor = nameColor
        if (seatIndex != 0) {
            gameHelper = AiStrategy(this)

            if (Game.instance.mode == GameMode.Friendly) {
                gameHelper?.setMode(rank)
            } else if (rank >= 0) {
                gameHelper?.setMode(100)
            }
        }
    }

    /**
     * Progress is a fraction of the start time. For example, 7.5 seconds left of 15 gives 0.5.
     */
    override fun updateTimer(timeLeft: Double) {
        viewModel.progress.value = timeLeft / viewModel.startTime
    }

    override fun onTurnEnded() {
    }

    override fun sendReaction(reaction: String) {
        viewModel.showReaction(reaction)
    }

    /**
     * A play by another seat ends this seat's active highlight and feeds that trick to the AI. A
     * play by this seat marks it active.
     */
    override fun onCardsPlayed(player: app.core.GamePlayer, cards: ArrayList<Card>) {
        if (player != this) {
            // hint that it's someone else's turn
            viewModel.turnActive.value = false
            gameHelper?.onTrickPlayed(player as GamePlayer, cards)
        } else {
            // mark myself as turn-active

            viewModel.turnActive.value = true

            if (hand.pile.size == 0) {
                val deal = Game.instance.deal as MultiplayerGame
                if (deal.playersLeft > 1) {
                    Game.instance.mode.isRandomized()
                }
            }
        }
    }

    /**
     * Copies this seat's index into the shared base view model.
     */
    fun refreshSeat() {
        Game.instance.baseViewModel?.seatIndex = seatIndex
    }

    /**
     * For seat 0, number is not used: the count comes from role and table size, and the give is
     * completed later by swapRandomCards or cancelSwap. For other seats, only the master device
     * picks cards, so the choice is dispatched once.
     */
    fun chooseCardsToGive(number: Int, to: GamePlayer) {
        if (seatIndex == 0) {
            var message = ""
            var messageId = R.string.VICEPRESIDENT_GIVE
            var cardCount = 1

            when (role) {
                SocialRank.President -> {
                    // President gives 2 cards at 5 players and 3 at 6 or more.
                    cardCount = if (numPlayers < 6) 2 else 3
                    messageId = R.string.PRESIDENT_GIVE
                }
                SocialRank.Minister -> cardCount = 1
                // VicePresident gives 1 card under six players, or 2 cards with the President text
                // at six or more.
                SocialRank.VicePresident -> {
                    if (numPlayers < 6) {
                        cardCount = 1
                        messageId = R.string.VICEPRESIDENT_GIVE
                    } else {
                        cardCount = 2
                        messageId = R.string.PRESIDENT_GIVE
                    }
                }
                else -> {
                    messageId = -1
                    cardCount = 1
                }
            }

            if (cardCount != -1) {
                // Formats the message with the target's name and the count as a string.
                message = AppViewModel.instance.app.getString(messageId, to.name, cardCount.toString())
            } else {
                message = AppViewModel.instance.app.getString(
                    messageId,
                    to.name
                )
            }

            Game.instance.scene?.message?.value = message
            // These three assignments open the selection. pendingCount and selectedCount tell the
            // hand and the view how many cards to pick.
            giveTarget = to
            (hand as Trick).pendingCount = cardCount
            Game.instance.baseViewModel?.selectedCount = cardCount
        } else {
            val deal = Game.instance.deal as MultiplayerGame
            if (!deal.isMaster) {
                return
            }
            // The !! holds because every seat other than 0 has a gameHelper from init.
            val played = gameHelper!!.findBestPlay(number)
            Game.instance.deal.dispatch(GameEvent(EventType.Swap, seatIndex, cards = played))
        }
    }

    fun swapRandomCards() {
        if (giveTarget != null) {
            // Takes the selection list itself and detaches it from the hand, so the dispatched
            // list cannot change with later selections.
            val played = hand.cards
            hand.cards = ArrayList()

            // This keeps whatever the player already selected and tops it up with distinct random
            // cards from the pile until the selection holds pendingCount cards. The pile
            // must hold at least that many cards.
            while (played.size != (hand as Trick).pendingCount) {
                val cardID = (0 until hand.pile.size).random()
                if (!played.contains(hand.pile[cardID])) {
                    played.add(hand.pile[cardID])
                }
            }
            Game.instance.deal.dispatch(GameEvent(EventType.Swap, seatIndex, cards = played))

            (hand as Trick).pendingCount = 0
            hand.cards = ArrayList()
            giveTarget = null
            Game.instance.baseViewModel?.selectedCount = 0
            setSwapEnabled(false)
        }
    }

    /**
     * Dispatches whatever is selected, which may be empty, and ends the give without filling it.
     */
    fun cancelSwap() {
        if (giveTarget != null) {
            val cards = hand.cards
            hand.cards = ArrayList()
            (hand as Trick).pendingCount = 0
            Game.instance.deal.dispatch(GameEvent(EventType.Swap, seatIndex, cards = cards))
            giveTarget = null
        }
    }

    /**
     * Swap enablement shares the scene's pass button flag.
     */
    fun setSwapEnabled(enabled: Boolean) {
        Game.instance.scene?.passEnabled?.value = enabled
    }

    /**
     * Gives the top of the pile. For example, with 10 cards and number 2, it takes indices 9 and
     * then 8.
     */
    fun giveBestCards(number: Int, to: GamePlayer) {
        val swappedCards = ArrayList<Card>()
        // These are the last `number` cards in pile order, the best ones. `number` must not exceed the pile
        // size.
        for (i in 0 until number) {
            swappedCards.add(hand.pile.toList()[hand.pile.size - 1 - i])
        }
        Game.instance.deal.dispatch(GameEvent(EventType.Swap, seatIndex, cards = swappedCards))
    }

    /**
     * A non-AI seat sets waiting so the view holds input until the deal answers the Pass event.
     */
    fun pass() {
        if (type != PlayerType.AI) {
            Game.instance.baseViewModel?.waiting = true
        }

        Game.instance.deal.dispatch(GameEvent(EventType.Pass, seatIndex))
    }

    // Plays the selected cards.
    fun play() {
        Game.instance.deal.dispatch(GameEvent(EventType.Play, seatIndex, cards = ArrayList(hand.cards)))
    }

    /**
     * Runs after the deal has taken a pass. cheatPlay shows the marker at once without a sound,
     * and skips disabling play and stopping progress.
     */
    fun markPassed(cheatPlay: Boolean = false) {

        lastActionTime = System.currentTimeMillis() / 1000.0
        val deal = Game.instance.deal as MultiplayerGame

        // The pass marker and its sound appear only before the swap is done.
        if (!deal.isSwapDone) {
            viewModel.showPass(
                show = true,
                immediate = cheatPlay
            )
            if (!cheatPlay) {
                SoundManager.instance.playDealSound()
            }
        }
        isPassed = true

        if (!cheatPlay) {
            val gvm = (Game.instance.scene as? GameViewModel)
            gvm?.playEnabled?.value = false

            viewModel.startProgress(false, seatIndex)
        }
    }

    /**
     * Starts this seat's turn. A seat that already passed may auto-pass. Seat 0 gets UI setup and
     * an optional auto-pass, and an AI seat is scheduled to play only when cheatTurn is true.
     */
    fun setPlayerTurn(wait: Double, cheatTurn: Boolean) {
        // auto-pass if already passed and not allowed to play again
        if (isPassed) {
            val rules = Game.instance.rule
            // && binds tighter than ||, so this auto-passes the local seat, or an AI seat whose
            // turn is driven here. It never does so while play-after-pass is on.
            if (!rules.isCanPlayAfterPass && (seatIndex == 0 || gameHelper != null && type == PlayerType.AI && cheatTurn)) {
                pass()
                return
            }
        }

        // start the turn progress
        viewModel.startProgress(true, seatIndex)

        if (seatIndex == 0) {
            val deal = Game.instance.deal as MultiplayerGame

            // playedCards holds the cards on the table. When it is empty, this seat leads.
            val playable = deal.playedCards
            // Passing is open only on a trick already led.
            Game.instance.scene?.passEnabled?.value = playable.size > 0
            val toPlay = Game.instance.scene?.findPlayableCards(playable)
            // With nothing playable and auto-play on, the timer resets and a pass fires after 0.5
            // seconds. Randomized modes wait 1.0 to 1.9 seconds instead; for example, a draw of 13
            // gives 1.3 seconds.
            if ((toPlay?.size ?: 0) <= 0 && GameSettings.settings.isAutoPlay) {
                Game.instance.deal.resetTimer()
                var delaySecs = 0.5

                if (Game.instance.mode.isRandomized()) {
                    delaySecs = (10 until 20).random() / 10.0
                }
                val weakThis = WeakReference(this)
                val scope = Game.instance.scene?.viewModelScope
                scope?.launch {
                    delay(TimeScaling.scaleDuration(delaySecs))
                    weakThis.get()?.pass()
                }
            } else if (playable.size > 0) {
                val gvm = (Game.instance.scene as? GameViewModel)
                gvm?.playEnabled?.value = true
            }
            // The YOUR_TURN text is shown only when leading and when showTurnHint was set. The
            // flag is then cleared, so each hint shows once.
            if (playable.size == 0 && showTurnHint) {
                Game.instance.scene?.message?.value =
                    AppViewModel.instance.app.getString(R.string.YOUR_TURN)
            }
            showTurnHint = false
        } else if (gameHelper != null && type == PlayerType.AI && cheatTurn) {
            val weakThis = WeakReference(this)
            if (Game.instance.mode.isRandomized()) {
                // The base think time is 1.40 to 2.49 seconds. One roll in ten adds 1.5 seconds,
                // for at most 3.99 seconds. This path is not passed through TimeScaling.
                val delay1 = (140 until 250).random() / 100.0
                var delay2 = 0.0
                // 10% chance to think for 1.5 secs
                if ((0..9).random() == 0) {
                    delay2 += 1.5 // additional waiting time
                }
                val scope = Game.instance.scene?.viewModelScope
                scope?.launch {
                    delay(((delay1 + delay2) * 1000).toLong())
                    weakThis.get().let {
                        // The type is checked again when the delay ends, because changeType may
                        // have turned the seat human in the meantime.
                        if (it != null && it.type == PlayerType.AI) {
                            it.gameHelper?.playTurn()
                        }
                    }
                }
            } else {
                val scope = Game.instance.scene?.viewModelScope
                scope?.launch {
                    // Non-randomized modes play after a fixed 0.4 seconds, scaled by TimeScaling.
                    delay(TimeScaling.scaleDuration(0.4))
                    weakThis.get()?.gameHelper?.playTurn()
                }
            }
        }
    }

    /**
     * Only swaps the type. A randomized AI turn already scheduled checks the type when it fires.
     */
    override fun changeType(newType: PlayerType) {
        this.type = newType
    }

    /**
     * Links the hand back to this player and publishes a fresh card count and role for the new
     * deal.
     */
    fun assignHand(newHand: Trick) {
        hand = newHand
        hand.owner = this
        viewModel.turnActive.value = false
        viewModel.cardCount.value = hand.pile.size
        viewModel.rank.value = role

        Game.instance.mode.isRandomized()
    }

    /**
     * Applies a play the deal has accepted. It hides the pass marker, stops progress, removes the
     * cards, clears the selection and animates them to the centre. Then it reports PlayDone,
     * scores the player if the hand is now empty, broadcasts the play and refreshes the counters.
     */
    fun playCards(cardsPlayed: ArrayList<Card>) {
        val deal = Game.instance.deal as MultiplayerGame

        viewModel.showPass(false)
        viewModel.startProgress(false, seatIndex)

        hand.removeCards(cardsPlayed)
        hand.cards = ArrayList()

        Game.instance.scene?.playToCenter(cardsPlayed, seatIndex)

        val weakThis = WeakReference(this)
        // When the game is online, PlayDone goes out at once. Otherwise it waits 0.15s so the card
        // animation starts first.
        if (deal.isMultiplayer) {
            Game.instance.deal.dispatch(GameEvent(EventType.PlayDone, seatIndex))
        } else {
            val scope = Game.instance.scene?.viewModelScope
            scope?.launch {
                delay(TimeScaling.scaleDuration(0.15))
                weakThis.get()?.let {
                    Game.instance.deal.dispatch(GameEvent(EventType.PlayDone, seatIndex))
                }
            }
        }

        // Emptying the pile finishes this player. For example, with playersLeft 3 and lostCount 1,
        // handScore is 3 - 1 + 1 = 3. A loss through the last-two rule scores just lostCount.
        if (hand.pile.size == 0) {
            val rules = Game.instance.rule
            // The loss applies when the isLastTwo rule is on and the finishing play contains a
            // Two.
            val lostGame = rules.isLastTwo && cardsPlayed.any { it.rank == Card.CardRank.Two }

            if (lostGame) {
                handScore = deal.lostCount
            } else {
                handScore = deal.playersLeft - 1 + deal.lostCount
            }

            // assign role (scum, president...)
            role = Game.instance.deal.let { (it as MultiplayerGame).assignRank(lostGame) }
            // The message and sounds appear only in a local game while players remain.
            if (deal.playersLeft > 0 && !deal.isMultiplayer) {
                if (lostGame) {
                    if (seatIndex == 0) {
                        Game.instance.scene?.message?.value =
                            AppViewModel.instance.app.getString(R.string.LOSE_LAST_TWO)
                        // The last-two message clears after 2000 ms, a delay not scaled by
                        // TimeScaling.
                        viewModel.viewModelScope.launch {
                            delay(2000)
                            Game.instance.scene?.message?.value = null
                        }
                    }

                    SoundManager.instance.playSpecialSound()
                } else {
                    SoundManager.instance.playNormalSound()
                }
            }
        }

        // notify everybody that a card was played
        deal.broadcastCards(this, cardsPlayed)

        val gvm = (Game.instance.scene as? GameViewModel)
        gvm?.playEnabled?.value = false
        viewModel.cardCount.value = hand.pile.size
        viewModel.rank.value = role
    }

    /**
     * Clearing the selection is handed to the base view model's sprites.
     */
    override fun clearSelection() {
        Game.instance.baseViewModel?.clearCurrentSprites()
    }

    /**
     * In a local game, the local player's cards are not removed here. They are parked in
     * pendingCards and removed later by flushSentCards. AI seats, and seat 0 online, take
     * the direct path at the bottom.
     */
    fun sendCards(cards: ArrayList<Card>, to: GamePlayer) {
        if (seatIndex == 0) {
            if (!Game.instance.deal.isMultiplayer) {
                // Scum and ViceScum send after a 2-second scaled pause before their animation.
                // Other roles animate at once.
                if (role == SocialRank.Scum || role == SocialRank.ViceScum) {
                    val scope = Game.instance.scene?.viewModelScope
                    scope?.launch {
                        delay(TimeScaling.scaleDuration(2.0))
                        (Game.instance.scene as? GameViewModel)?.playCardsTo(cards, to.seatIndex)
                    }
                } else {
                    val gvm = (Game.instance.scene as? GameViewModel)
                    gvm?.playCardsTo(cards, to.seatIndex)
                }

                var count = 1
                var numStringID = R.string.SCUM_GIVE

                // Scum gives 2 cards under six players and 3 otherwise. ViceScum gives 1 with the
                // ViceScum text under six, or 2 with the default Scum text at six or more.
                // Concierge gives 1.
                when (role) {
                    SocialRank.Concierge -> {
                        count = 1
                        numStringID = R.string.VICESCUM_GIVE
                    }
                    SocialRank.ViceScum -> {
                        if (numPlayers < 6) {
                            count = 1
                            numStringID = R.string.VICESCUM_GIVE
                        } else {
                            count = 2
                        }
                    }
                    SocialRank.Scum -> {
                        count = if (numPlayers < 6) 2 else 3
                        numStringID = R.string.SCUM_GIVE
                    }
                    else -> {
                        count = 1
                        numStringID = -1
                    }
                }

                // these cards are removed from the hand in flushSentCards()
                if (numStringID != -1) {
                    val message: String
                    // A single card uses the string with only the name. Larger counts also pass
                    // the count as a string.
                    if (count != 1) {
                        message =
                            AppViewModel.instance.app.getString(numStringID, to.name, count.toString())
                    } else {
                        message = AppViewModel.instance.app.getString(numStringID, to.name)
                    }
                    Game.instance.scene?.message?.value = message
                }

                // The cards stay in the pile for now. cardsFrom records the recipient that
                // flushSentCards will deliver to.
                pendingCards = cards
                cardsFrom = to
                if (giveTarget == null) {
                    Game.instance.deal.state = DealState.SendCards
                    val weakThis = WeakReference(this)
                    val scope = Game.instance.scene?.viewModelScope
                    scope?.launch {
                        delay(TimeScaling.scaleDuration(4.0))

                        weakThis.get().let {
                            if (it != null) {
                                // only flush if the deal is still waiting for the sent cards
                                if (Game.instance.deal.state == DealState.SendCards) {
                                    Game.instance.deal.state = DealState.None
                                    it.flushSentCards()
                                }
                            }
                        }
                    }
                } else {
                    flushSentCards()
                }
                return
            }
        }

        // On the direct path, the AI records what it gave, the cards leave the pile, the recipient
        // receives them and the deal is notified, all in one step.
        gameHelper?.recordGivenCards(cards, to)

        hand.removeCards(cards)
        to.receiveCards(cards, this)
        // notify the deal that the cards were sent
        val deal = Game.instance.deal as MultiplayerGame
        deal.notifyCardSent(this, cards)
    }

    /**
     * cards is the play to match, and its size is how many cards to play. An empty list means this
     * seat leads. With nothing playable, the seat passes, or leads its first pile card when
     * nothing is on the table.
     */
    fun autoPlay(cards: ArrayList<Card>) {
        val deal = Game.instance.deal as MultiplayerGame

        var toPlay = Game.instance.scene?.findPlayableCards(deal.playedCards)
        if (toPlay == null) {
            toPlay = ArrayList()
        }
        if (toPlay.size == 0) {
            if (hand.pile.size == 0) {
                Analytics.instance.log("BUG: autoplay - no cards")

                Game.instance.deal.dispatch(GameEvent(EventType.Pass, seatIndex))
            } else if (cards.size > 0) {
                Analytics.instance.log("BUG: autoplay - need to pass", LogLevel.Min)
                Game.instance.deal.dispatch(GameEvent(EventType.Pass, seatIndex))
            } else {
                Analytics.instance.log("BUG: autoplay - firstToPlay")

                val played = ArrayList(listOf(hand.pile.first()))
                Game.instance.deal.dispatch(GameEvent(EventType.Play, seatIndex, cards = played))
            }
            return
        }

        // get random card with valid rank combination
        val index = (0 until toPlay.size).random()

        hand.cards = ArrayList(listOf(toPlay[index]))
        val comparison = hand.cards.first()
        var i = 0
        while (hand.cards.size < cards.size) {
            // add other cards of the same rank, skipping the chosen card itself
            if (toPlay[i].rank == comparison.rank && (toPlay[i].suit != comparison.suit || toPlay[i].deck != comparison.deck)) {
                hand.cards.add(toPlay[i])
            }
            i++
            if (i >= toPlay.size) {
                break
            }
        }

        if (hand.cards.size == 0) {
            Analytics.instance.log("BUG: autoplay playing no cards")
            Game.instance.deal.dispatch(GameEvent(EventType.Pass, seatIndex))
        } else if (cards.size > 0 && hand.cards.size < cards.size) {
            Analytics.instance.log("BUG: autoplay playing less cards than needed")
        }

        // waiting holds input until the deal answers the Play event.
        Game.instance.baseViewModel?.waiting = true
        Game.instance.deal.dispatch(GameEvent(EventType.Play, seatIndex, cards = hand.cards))
    }

    /**
     * Runs at most once per send, because pendingCards is cleared before any other work and a
     * second call returns at the null check. It removes the parked cards, animates them to
     * giveTarget if one is set, clears the message, delivers the cards to cardsFrom and notifies
     * the deal.
     */
    fun flushSentCards() {
        if (pendingCards == null) {
            return
        }
        val cardsToRemove = pendingCards
        pendingCards = null
        hand.removeCards(cardsToRemove!!)

        val target = giveTarget
        if (target != null) {
            (Game.instance.scene as? GameViewModel)?.playCardsTo(
                cardsToRemove,
                target.seatIndex
            )
        }

        // hide message
        Game.instance.scene?.message?.value = null

        cardsFrom?.receiveCards(cardsToRemove, this)
        // notify the deal that the cards were sent
        val deal = Game.instance.deal as MultiplayerGame
        deal.notifyCardSent(
            this,
            cardsToRemove
        )
    }

    /**
     * Adds the cards to the pile and reorganizes it. The local deck is flagged as moving when seat
     * 0 is either the sender or the receiver.
     */
    fun receiveCards(cards: ArrayList<Card>, from: GamePlayer) {
        hand.pile.addAll(cards)
        (hand as Trick).organize()

        val myDeckMoving = seatIndex == 0 || from.seatIndex == 0
        (Game.instance.scene as? GameViewModel)?.moveCards(
            cards,
            seatIndex,
            myDeckMoving
        )

        // show who cards are from for the local player
        if (seatIndex == 0 && !Game.instance.deal.isMultiplayer) {
            var count = 3
            var numStringId = R.string.VICESCUM_RECEIVE

            // President receives 2 cards under six players and 3 otherwise. VicePresident receives
            // 1, or 2 with the President text at six or more. Scum receives 2 or 3, ViceScum 1 or
            // 2, and Minister and Concierge 1.
            when (role) {
                SocialRank.President -> {
                    if (numPlayers < 6) {
                        count = 2
                        numStringId = R.string.PRESIDENT_RECEIVE
                    } else {
                        count = 3
                        numStringId = R.string.PRESIDENT_RECEIVE
                    }
                }
                SocialRank.Minister -> {
                    count = 1
                    numStringId = R.string.VICEPRESIDENT_RECEIVE
                }
                SocialRank.VicePresident -> {
                    if (numPlayers < 6) {
                        count = 1
                        numStringId = R.string.VICEPRESIDENT_RECEIVE
                    } else {
                        count = 2
                        numStringId = R.string.PRESIDENT_RECEIVE
                    }
                }
                SocialRank.Scum -> {
                    count = if (numPlayers < 6) 2 else 3
                    numStringId = R.string.SCUM_RECEIVE
                }
                SocialRank.ViceScum -> {
                    if (numPlayers < 6) {
                        count = 1
                    } else {
                        count = 2
                        numStringId = R.string.SCUM_RECEIVE
                    }
                }
                SocialRank.Concierge -> {
                    count = 1
                    numStringId = R.string.VICESCUM_RECEIVE
                }
                else -> {
                    count = 1
                    numStringId = -1
                }
            }

            val message: String
            if (count != 1) {
                message = AppViewModel.instance.app.getString(numStringId, from.name, count)
            } else {
                message = AppViewModel.instance.app.getString(numStringId, from.name)
            }
            Game.instance.scene?.message?.value = message

            receivedCards = cards
            cardsFrom = from

            // notify after 2 secs
            Game.instance.deal.state = DealState.ReceivedCards
            val weakThis = WeakReference(this)
            val scope = Game.instance.scene?.viewModelScope
            scope?.launch {
                delay(TimeScaling.scaleDuration(2.0))

                val player = weakThis.get()
                if (player != null) {
                    // only clear if the deal is still waiting on the received cards
                    if (Game.instance.deal.state == DealState.ReceivedCards) {
                        Game.instance.deal.state = DealState.None
                        player.clearReceivedCards()
                    }
                }
            }
        } else {
            // Online, seat 0 reports its exchange animation done straight away. AI seats record
            // the cards they took.
            if (seatIndex == 0) {
                // local player finished receiving cards
                val deal = Game.instance.deal as MultiplayerGame
                deal.notifyExchangeAnimDone()
            }
            gameHelper?.recordTakenCards(cards, from)
        }
    }

    /**
     * Acts once per receive. It keeps the message up for President and VicePresident, then tells
     * the deal the exchange animation is done.
     */
    fun clearReceivedCards() {
        if (receivedCards != null) {
            // hide message
            if (role != SocialRank.VicePresident && role != SocialRank.President) {
                Game.instance.scene?.message?.value = null
            }

            receivedCards = null
            // notify deal
            val deal = Game.instance.deal as MultiplayerGame
            deal.notifyExchangeAnimDone()
        }
    }

    /**
     * Clears the pass flag. In a local game before the swap is done, the marker hides no sooner
     * than 2 seconds after markPassed.
     */
    fun resetPassed() {
        val deal = Game.instance.deal as MultiplayerGame

        if (isPassed) {
            isPassed = false

            // hide the pass marker no sooner than 2 secs after the turn began
            if (!deal.isSwapDone && !deal.isMultiplayer) {
                // The now in seconds (Double division) minus the fractional start gives the wait.
                // Example: if the turn began at 100.7 and now is 101.5, then 101.5 - 100.7 = 0.8 and
                // 1.2s remain. A negative value is clamped to 0.
                var remaining = 2 - (System.currentTimeMillis() / 1000.0 - lastActionTime)
                if (remaining < 0.0) {
                    remaining = 0.0
                }
                val scope = Game.instance.scene?.viewModelScope
                scope?.launch {
                    delay(TimeScaling.scaleDuration(remaining))

                    // Re-checks the flag, so a pass made during the wait keeps the marker visible.
                    if (!isPassed) {
                        viewModel.passShown.value = false
                    }
                }
            } else {
                viewModel.passShown.value = false
            }
        }
    }

    /**
     * Returns null for seat 0, which has no AI.
     */
    fun getGameHelper(): AiStrategy? {
        return gameHelper
    }
}
