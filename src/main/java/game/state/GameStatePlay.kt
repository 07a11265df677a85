/*
 * Runs one player's turn in a deal. It accepts that seat's Play, PlayDone and Pass events, then
 * either passes the turn on or gives the same player a new turn. handleEvent stores the incoming
 * cards and hands them to the player. The later PlayDone runs finishPlay, which commits the cards
 * to the shared deal, applies the revolution and equalization rules, and then calls nextPlayer or
 * creates a fresh GameStatePlay for the same seat. Every change of state goes through
 * owner.onStateChanged. Outside multiplayer, the change is deferred in coroutines on the scene's
 * viewModelScope that reach this state through a WeakReference. The turn index, trick and pass
 * counters live on Game.instance.deal, so they carry over from one state to the next.
 */
package game.state

import ads.Analytics
import ads.LogLevel
import androidx.lifecycle.viewModelScope
import app.prefs.GameRules
import app.prefs.MultiplayerGame
import app.prefs.GamePlayer
import app.prefs.Trick
import app.settings2.TimeScaling.scaleDuration
import app.ui2.GameViewModel
import app.core.Card
import app.core.Card.CardRank
import app.core.PlayerType
import game.Debug
import game.EventType
import game.Game
import game.GameEvent
import game.GameState
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each instance covers a single turn of `player`, so its two fields start empty for each new turn.
 */
class GameStatePlay(val player: GamePlayer) : GameState() {
    /**
     * Holds the cards from the Play event until PlayDone commits them to deal.playedCards.
     * finishPlay force-unwraps this field, so a PlayDone only works after a Play.
     */
    private var lastPlayedCards : ArrayList<Card>? = null
    /**
     * Set by Play or Pass. Once it is true, accepts rejects any further Play or Pass this turn,
     * and playAfk does nothing.
     */
    private var actionTaken: Boolean = false
    /**
     * Moves the turn to the next seat that still holds cards, or finishes the deal when at most
     * one player remains.
     */
    private fun nextPlayer() {
        val deal: MultiplayerGame = Game.instance.deal

        // With at most one player left the deal ends: at once online, otherwise
        // after 1000 ms.
        if ((deal).playersLeft <= 1) {
            if (deal.isMultiplayer) {
                owner?.onStateChanged(this, GameStateFinishDeal())
            } else {
                if (Debug.isEnabled) {
                    println("DEBUG_MULTI: nextPlayer finish")
                }

                // The delayed callback reaches this state only through the weak reference, so the
                // transition is skipped if the state has been collected.
                val weakThis = WeakReference(this)

                Game.instance.scene?.viewModelScope?.launch {
                    delay(1000)
                    weakThis.get()?.let { it.owner?.onStateChanged(it, GameStateFinishDeal()) }
                }
                Analytics.instance.log("nextPlayer finish", LogLevel.Max)
            }
            return
        }

        var timeDelay = 0.0
        // Advance to the next player who still holds cards; the trick is cleared once play comes back to whoever played last.
        do {
            // Wraps around the table: with 4 players, index 3 becomes 0.
            deal.currentIndex = (deal.currentIndex + 1) % deal.playerCount
            // Coming back to lastPlayer means no one beat that play, so the trick is collected and
            // the next move starts a fresh trick. The handoff is then delayed by 0.5 scaled
            // instead of 0.
            if (deal.lastPlayer == deal.currentIndex) {
                deal.playedCards = ArrayList()
                deal.resetPassed()
                clearTrick()
                timeDelay = 0.5
            } else {
                // Moving past any other seat resets passCount to zero.
                deal.passCount = 0
            }
        } while (deal.hands[deal.currentIndex].pile.size == 0)

        if (Debug.isEnabled) {
            println("DEBUG_MULTI: nextPlayer")
        }

        val player: GamePlayer = deal.players[deal.currentIndex] as GamePlayer
        // The state for the new seat is built now. Outside multiplayer it reaches owner only after
        // the delay.
        val gameState: GameStatePlay = GameStatePlay(player)
        if (deal.isMultiplayer) {
            owner?.onStateChanged(this, gameState)
        } else {
            val weakThis = WeakReference(this)

            Game.instance.scene?.viewModelScope?.launch {
                delay(scaleDuration(timeDelay))
                weakThis.get()?.let { it.owner?.onStateChanged(it, gameState) }
            }
        }
    }

    /**
     * Asks the scene to collect the trick toward lastPlayer, ends any pending same-rank check, and
     * clears every player's received cards.
     */
    private fun clearTrick() {
        val deal: MultiplayerGame = Game.instance.deal
        val session = Game.instance.scene

        session?.collectTrick(deal.lastPlayer)
        deal.isSameRankPending = false
        for (p in deal.players) {
            (p as GamePlayer).clearReceivedCards()
        }
    }

    /**
     * Commits the stored play to the deal, applies the special rules, then either advances the
     * turn or closes the trick.
     */
    override fun finishPlay() {
        val deal: MultiplayerGame = Game.instance.deal
        val rule: GameRules = Game.instance.rule
        val playedCards = deal.playedCards

        deal.lastPlayer = player.seatIndex
        deal.playedCards = lastPlayedCards!!

        // Cleared when joker equalization opens a pass window. The large condition below then
        // fails, so the trick-closing branch runs.
        var doAutoPassCheck = true

        // Four cards with revolution enabled flip the rank-order; without joker after revolution this happens only
        // when none of the four is a Joker.
        if (rule.isRevolutionEnabled && deal.playedCards.size == 4) {
            if (!rule.isJokerAfterRevolution) {
                if (deal.playedCards.firstOrNull { i -> i.rank == CardRank.Joker } == null) {
                    deal.toggleRankOrder()
                }
            } else {
                deal.toggleRankOrder()
            }
        }
        // A single card matching the previous single card: check whether any other card of that rank is still in play.
        if (Game.instance.rule.isNeedEqualize) {
            // Example: a single Seven played on a single Seven counts the Sevens still left in any
            // hand.
            if (lastPlayedCards!!.size == 1 && playedCards.size == 1) {
                if (lastPlayedCards!![0].rank == playedCards[0].rank) {
                    var rankCount = 0
                    for (hand in deal.hands) {
                        for (card in hand.pile) {
                            if (card.rank == lastPlayedCards!![0].rank) {
                                rankCount++
                            }
                        }
                    }
                    // With no card of that rank left in any hand, no one can match it. Otherwise
                    // isSameRankPending is set for the following player.
                    if (rankCount == 0) {
                        deal.isSameRankPending = false

                        val rule1 = (Game.instance.rule as GameRules)
                        val pass = rule1.isJokerEqualization
                        if (pass) {
                            // Offline, the pass button is enabled for 2000 ms and then disabled
                            // again.
                            if (!deal.isMultiplayer) {
                                (Game.instance.scene as GameViewModel).passEnabled.value =
                                    true

                                val gameVM = Game.instance.scene as GameViewModel

                                gameVM.viewModelScope.launch {
                                    delay(2000)
                                    (Game.instance.scene as GameViewModel).passEnabled.value = false
                                }
                            }
                            doAutoPassCheck = false
                        }
                    } else {
                        deal.isSameRankPending = true
                    }
                }
            }
        }

        // The rank of the final card of the committed play decides whether play moves on or the
        // trick closes.
        val last = deal.playedCards.last().rank

        // Play advances normally unless the last card is a Joker without joker equalization, a Two
        // outside revolution or a Three during revolution. Two equalization, or joker beats all with
        // nonzero jokerCount (jokers dealt), lifts the Two/Three cases. Otherwise the else branch closes the
        // trick.
        if (doAutoPassCheck && (last != CardRank.Joker || rule.isJokerEqualization) && (deal.isRevolution || last != CardRank.Two || rule.isTwoEqualization || ((
                    rule.jokerCount != 0) && rule.isJokerBeatAll)) &&
            (!deal.isRevolution || last != CardRank.Three || rule.isTwoEqualization || ((
                    rule.jokerCount != 0) && rule.isJokerBeatAll))) {
            val weakThis = WeakReference(this)

            // After the swap, or online, nextPlayer runs at once. Otherwise it is posted to the
            // scene's coroutine scope.
            if (deal.isSwapDone || deal.isMultiplayer) {
                nextPlayer()
            } else {
                Game.instance.scene?.viewModelScope?.launch {
                    weakThis.get()?.nextPlayer()
                }
            }
        } else {
            // The trick closes on this play: the same player leads again, or the turn moves on if
            // their hand is now empty. passCount is incremented.
            deal.playedCards = ArrayList()
            deal.passCount++
            if (deal.isSwapDone || deal.isMultiplayer) {
                // Only online is the trick cleared here. After the swap offline, clearTrick runs
                // later from nextPlayer once play returns to lastPlayer.
                if (deal.isMultiplayer) {
                    clearTrick()
                }

                if (player.hand.pile.size == 0) {
                    nextPlayer()
                } else {
                    owner?.onStateChanged(this, GameStatePlay(player))
                }
            } else {
                // Offline before the swap, the trick is cleared after 0.5 scaled. At 1.3 scaled,
                // the same player either starts a new turn or, if their hand is empty, play moves
                // on.
                val weakThis = WeakReference(this)
                deal.resetPassed()

                Game.instance.scene?.viewModelScope?.launch {
                    delay(scaleDuration(0.5))
                    if (weakThis.get() != null) {
                        clearTrick()
                    }
                }

                Game.instance.scene?.viewModelScope?.launch {
                    delay(scaleDuration(1.3))
                    weakThis.get()?.let {
                        if (it.player.hand.pile.size == 0) {
                            it.nextPlayer()
                        } else {
                            it.owner?.onStateChanged(it, GameStatePlay(it.player))
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only for seat 0 when no action has been taken this turn, letting the player autoplay
     * against the current trick.
     */
    override fun playAfk() {
        if (player.seatIndex == 0 && !actionTaken) {
            val deal: MultiplayerGame = Game.instance.deal

            if (Debug.isEnabled) {
                println("DEBUG_MULTI: afk play autoplay")
            }
            Analytics.instance.log("AFK autoplay", LogLevel.Normal)
            player.autoPlay(deal.playedCards)
        }
    }

    override fun accepts(event: GameEvent): Boolean {
        // Passes only Play, PlayDone or Pass from this seat. Play and Pass also require
        // actionTaken to be false, and a Play must pass isValidPlay. PlayDone is accepted even
        // after the action.
        return (event.type == EventType.Play || event.type == EventType.PlayDone || event.type == EventType.Pass) && event.playerIndex == player.seatIndex && (!(event.type == EventType.Play || event.type == EventType.Pass) || (!actionTaken && (event.type != EventType.Play || isValidPlay(event))))
    }

    override fun describe(): String {
        // Builds the state name, the player name and each card played this turn, in the form " -
        // <shortName>" per card.
        var result = "State: GameStatePlay - ${player.name}"
        for (c in lastPlayedCards ?: ArrayList()) {
            result += " - ${c.shortName()}"
        }
        return result
    }

    override fun enter() {
        val deal: MultiplayerGame = Game.instance.deal

        // While fast-forwarding an unpaused deal, an AI turn finishes at once without starting.
        if (!deal.isPaused && deal.isFastForward && player.type == PlayerType.AI) {
            finish(true)
        } else {
            // A turn begins once: not again when re-entered for the event that led here, nor while
            // replayed (its action comes from the history).
            if (!deal.isFastForward && !deal.isResolving) {
                // Seat 0 gets deal.timeLimit after updateTimer. Every other seat uses
                // Debug.timeValue().
                if (player.seatIndex == 0) {
                    deal.updateTimer()
                    player.setPlayerTurn(deal.timeLimit, deal.isMaster)
                } else {
                    player.setPlayerTurn(Debug.timeValue(), deal.isMaster)
                }
            }
            start()
        }
    }

    override fun handleEvent(event: GameEvent) {
        val deal: MultiplayerGame = Game.instance.deal

        println("statePlay execute: ${event.describe()}")
        if (event.type == EventType.Play) {
            actionTaken = true
            var cardsString = ""
            for (c in event.cards) {
                cardsString += " - ${c.shortName()}"
            }
            // The cast expects event.cards to be an ArrayList. The cards stay here until the
            // PlayDone event.
            lastPlayedCards = event.cards as ArrayList<Card>

            if (Debug.isEnabled) {
                println("DEBUGMULTI: receivedPlay $cardsString from ${player.name} current = ${player.name}")
            }

            Analytics.instance.log(
                    "receivedPlay$cardsString from ${player.name} current = ${player.name}", LogLevel.Normal
            )

            player.playCards(event.cards as ArrayList<Card>)
            // Resolves to seat 0 or to an AI on the master device. For example, a human at seat 2
            // gives false.
            Game.instance.deal.isAutoPlay = (!((player).seatIndex != 0 && (!((player).type == PlayerType.AI && Game.instance.deal.isMaster))))
        } else if (event.type == EventType.PlayDone) {
            // Commits the cards stored by the earlier Play of this turn.
            finishPlay()
        } else if (event.type == EventType.Pass) {
            actionTaken = true

            // After the swap or online, the pass advances immediately; otherwise
            // after 0.2 scaled.
            if (deal.isSwapDone || deal.isMultiplayer) {
                player.markPassed(true)
                nextPlayer()
            } else {
                player.markPassed()
                val weakThis = WeakReference(this)

                Game.instance.scene?.viewModelScope?.launch {
                    delay(scaleDuration(0.2))
                    weakThis.get()?.nextPlayer()
                }
            }
        }
    }

    override fun onEventResolved(event: GameEvent) {
        // Only on the master: re-enters for events from this seat, or for events with senderId 0
        // while this player is an AI. Re-entering runs the turn setup and start() again.
        if (Game.instance.deal.isMaster && (((player).seatIndex == event.playerIndex || (event.senderId == 0 && (player).type == PlayerType.AI)))) {
            enter()
        }
    }

    /**
     * Only this state's seat is listed.
     */
    override val seatOrder: ArrayList<Int>
        get() = arrayListOf(player.seatIndex)

    /**
     * Any play is valid on an empty trick. Otherwise the card count must match the trick, and the
     * hand decides playability.
     */
    fun isValidPlay(event: GameEvent): Boolean {
        val deal: MultiplayerGame = Game.instance.deal
        val receivedHand = ArrayList(event.cards)
        val currentHand = ArrayList(deal.playedCards)
        if (currentHand.size == 0) {
            return true
        } else {
            // Example: on a trick of two Nines, only a two-card play can proceed.
            if (receivedHand.size != currentHand.size) {
                return false
            }
        }

        // Jokers take the rank of the first non-joker card in the play.
        var check = receivedHand.firstOrNull() ?: return false
        // Example: Joker, Joker, Eight is checked as an Eight. A play made only of Jokers is
        // checked as its first Joker.
        if (check.rank == CardRank.Joker) {
            for (i in 1 until receivedHand.size) {
                if (receivedHand[i].rank != CardRank.Joker) {
                    check = receivedHand[i]
                    break
                }
            }
        }

        // The player's hand is cast to Trick to judge `check` against the cards currently on the
        // table.
        return (player.hand as Trick).isPlayable(check, currentHand)
    }
}
