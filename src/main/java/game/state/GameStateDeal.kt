/*
 * Moves a deal from dealing to its next phase when a DealReady event arrives. In fast-forward,
 * enter raises that event itself. advance refreshes each player's opponent counts, then gives the
 * owner either a play state for the current player or a SwapState when an exchange is required. On
 * the first round of a live deal it also broadcasts the next seat order.
 */
package game.state

import app.network.Action
import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import game.EventType
import game.Game
import game.GameEvent
import game.GameState

class GameStateDeal : GameState() {
    override val priority: Int
        get() = 0

    override fun accepts(event: GameEvent): Boolean {
        return event.type == EventType.DealReady
    }

    override fun handleEvent(event: GameEvent) {
        advance()
    }

    override fun describe(): String {
        return "State: GameStateDeal"
    }

    override fun enter() {
        clearPending()

        val deal = Game.instance.deal
        // Outside fast-forward the state waits for a DealReady event to be dispatched to it, and
        // handleEvent then calls advance.
        if (!deal.isFastForward) {
            return
        }

        deal.dispatch(GameEvent(EventType.DealReady))
    }

    fun advance() {
        val deal = Game.instance.deal as MultiplayerGame
        for (p in deal.players) {
            (p as GamePlayer).getGameHelper()?.updateOpponentCounts()
        }

        val next: GameState
        if (!deal.isExchangeRequired) {
            // The current player is read and kept, so play opens with whoever holds
            // the turn.
            val player = deal.players[deal.currentIndex] as GamePlayer
            next = GameStatePlay(player)
        } else {
            next = SwapState()
        }

        if (deal.currentRound == 1 && !deal.isFastForward) {
            val list: ArrayList<Int?> = deal.playersFor(next.seatOrder)
            Game.instance.sendAction(Action.Next, hashMapOf("next" to list))
        }
        owner?.onStateChanged(this, next)
    }
}
