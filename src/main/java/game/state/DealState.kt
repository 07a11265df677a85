package game.state

import app.network.Action
import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import game.core.EventType
import game.core.Game
import game.core.GameEvent
import game.core.GameState

/**
 * Hands off to play or to the card exchange once the deal reports it is ready.
 */
class DealState : GameState() {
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

        val deal = Game.current.deal
        // No DealReady is posted until the deal has started.
        if (!deal.isStarted()) {
            return
        }

        deal.postEvent(GameEvent(EventType.DealReady))
    }

    fun advance() {
        val deal = Game.current.deal as MultiplayerGame
        for (p in deal.players) {
            (p as GamePlayer).gameHelper?.updateOpponentCounts()
        }

        val next: GameState
        if (!deal.isRevolution) {
            // The current player is read before being reset to 0, so play opens with whoever held
            // the turn.
            val player = deal.players[deal.currentPlayer] as GamePlayer
            next = GameStatePlay(player)
            deal.currentPlayer = 0
        } else {
            next = SwapState()
        }

        // The seat order is dispatched only in the first round, before the deal starts.
        if (deal.getRoundCount() == 1 && !deal.isStarted()) {
            val list: ArrayList<Int?> = deal.playersFor(next.seatOrder)
            Game.current.dispatch(Action.Next, mapOf<String?, ArrayList<Int?>?>("next" to list))
        }
        owner?.onStateChanged(this, next)
    }
}
