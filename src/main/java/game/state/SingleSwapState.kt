/*
 * Runs one card transfer from a giver to a receiver during the exchange phase, and for a
 * best-cards transfer chains the return transfer. enter starts whatever part of the move is made
 * locally, and a Swap event makes the giver send the chosen cards. CardSent or ExchangeAnimDone
 * then ends the state through advance, which reports to the owner. isReceived records that the
 * Swap was handled, so the owner can skip re-entering this state.
 */
package game.state

import androidx.lifecycle.viewModelScope
import ads.Analytics
import ads.LogLevel
import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import app.prefs.SocialRank
import game.Debug
import game.EventType
import game.Game
import game.GameEvent
import game.GameState
import app.core.PlayerType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SingleSwapState(val from: GamePlayer, private val to: GamePlayer, private val _number: Int, private val _best: Boolean) :
    GameState() {

    var isReceived = false

    /**
     * Only a President or VicePresident giver picks random cards; any other rank only logs.
     */
    override fun playAfk() {
        if (from.role == SocialRank.President || from.role == SocialRank.VicePresident) {
            if (Debug.isEnabled) println("DEBUG_MULTI: afk play exchange")
            from.swapRandomCards()
            Analytics.instance.log("AFK exchange", LogLevel.Normal)
        } else {
            Analytics.instance.log("AFK nothing", LogLevel.Normal)
        }
    }

    override fun accepts(event: GameEvent): Boolean {
        return event.playerIndex == from.seatIndex || event.type == EventType.ExchangeAnimDone && to.seatIndex == event.playerIndex
    }

    override fun describe(): String {
        return "GameStateSingleSwap from ${from.name} to ${to.name} nb $_number ${(if (_best) "best" else "worst")}"
    }

    override fun enter() {
        val deal = Game.instance.deal as MultiplayerGame
        // On a non-master client that can continue, an AI giver is not played here: the state only
        // marks itself waiting and returns before clearPending.
        if (!deal.isMaster && deal.canContinue() && from.type == PlayerType.AI) {
            isWaiting = true
            return
        }

        clearPending()

        // Past this point only seat 0, or an AI giver when the deal can continue, picks cards, and
        // nothing is picked while fast-forwarding.
        if (deal.isFastForward || from.seatIndex != 0 && (!deal.canContinue() || from.type != PlayerType.AI)) {
            return
        }

        if (_best) {
            from.giveBestCards(_number, to)
        } else {
            if (from.seatIndex == 0) deal.setTimer()
            from.chooseCardsToGive(_number, to)
        }
    }

    override fun handleEvent(event: GameEvent) {
        val deal = Game.instance.deal as MultiplayerGame

        when (event.type) {
            EventType.Swap -> {
                println("swap GameStateSingleSwap ${from.seatIndex}")
                if (deal.isMultiplayer) {
                    var s = ""
                    for (card in event.cards) s += " - ${card.shortName()}"

                    if (Debug.isEnabled) println("DEBUGMULTI: receivedSwap from ${from.name} to ${to.name}$s")
                    Analytics.instance.log("receivedSwap from ${from.name} to ${to.name}$s", LogLevel.Normal)
                }
                isReceived = true
                from.sendCards(event.cards, to)
            }

            EventType.CardSent -> {
                println("sent GameStateSingleSwap ${from.seatIndex}")

                // If seat 0 gave, advance runs after 300 ms in the scene's viewModelScope. If seat
                // 0 received, the state waits for ExchangeAnimDone instead. Any other pair
                // advances at once.
                if (from.seatIndex == 0 && !deal.isFastForward) {
                    // Advance after a short delay
                    val session = Game.instance.scene
                    session?.viewModelScope?.launch {
                        delay(300)
                        advance()
                    }
                } else if (to.seatIndex != 0) {
                    advance()
                }
            }

            EventType.ExchangeAnimDone -> {
                println("anim GameStateSingleSwap ${from.seatIndex}")
                advance()
            }

            else -> {}
        }
    }

    fun advance() {
        // A best-cards transfer is followed by the receiver choosing the same number of cards to
        // give back, and that reverse transfer ends the chain with null.
        if (_best) {
            owner?.onStateChanged(this, SingleSwapState(to, from, _number, false))
        } else {
            owner?.onStateChanged(this, null)
        }
    }
}
