package game.state

import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import app.prefs.PlayerStatus
import app.ui.AppViewModel
import com.summitgames.president.R
import game.core.Debug
import game.core.EventType
import game.core.Game
import game.core.GameEvent
import game.core.GameState
import game.core.StateListener
import game.model.PlayerType

/**
 * Runs every exchange of a deal side by side. Events that no running swap accepts are held until a
 * chained swap can take them.
 */
class SwapState : GameState(), StateListener {
    private val _swaps = ArrayList<SingleSwapState>()
    private val _queuedEvents = ArrayList<GameEvent>()

    override val seatOrder: ArrayList<Int>
        get() = arrayListOf(0, 1, 2, 3)

    override fun playAfk() {
        for (swap in _swaps) {
            if (swap.from.seatIndex == 0) swap.playAfk()
        }
    }

    override fun accepts(event: GameEvent): Boolean {
        return event.type == EventType.Swap || event.type == EventType.CardSent || event.type == EventType.ExchangeAnimDone
    }

    override fun onStateChanged(state: GameState, next: GameState?) {
        val deal = Game.current.deal
        var isDealActive = false

        for (i in 0 until _swaps.size) {
            if (_swaps[i] == state) {
                _swaps.removeAt(i)
                break
            }
        }

        val stateSwap = state as? SingleSwapState
        val nextSwap = next as? SingleSwapState
        // A swap has ended with the trick empty, the deal started and nothing queued. The deal is
        // reset, and each swap that is not yet received and has no pending events is entered
        // again.
        if (stateSwap != null && deal.trick.cards.isEmpty() && deal.isStarted() && _queuedEvents.isEmpty()) {
            deal.reset()

            for (swap in _swaps) {
                if (!swap.isReceived && swap.pendingEvents.isEmpty()) {
                    swap.enter()
                    isWaiting = isWaiting || swap.isWaiting
                }
            }
        }

        // Seat 0 sees the waiting text once its own swap is done while other swaps remain.
        if (stateSwap != null && stateSwap.from.seatIndex == 0 && (next != null || _swaps.size != 0) && deal.isRoundOver()) {
            val session = Game.current.session
            session?.statusText?.value = AppViewModel.instance.app.getString(R.string.WAITING_OTHERS)
        }

        // The chained swap is entered before it is added, then fed queued events in arrival order.
        // The index does not advance after a removal.
        if (nextSwap != null) {
            nextSwap.seatCount = seatCount
            nextSwap.owner = this
            nextSwap.enter()
            isWaiting = isWaiting || nextSwap.isWaiting
            _swaps.add(nextSwap)

            // Deliver any queued events the new swap accepts
            var i = 0
            while (i < _queuedEvents.size) {
                val d = _queuedEvents[i]
                if (nextSwap.accepts(d)) {
                    _queuedEvents.removeAt(i)

                    nextSwap.deliver(d)
                    // Mark the swap as received once the deal has started
                    if (deal.isStarted()) nextSwap.isReceived = true
                } else {
                    i++
                }
            }
        } else if (_swaps.size == 0) {
            startTurn()
            isDealActive = true
        }

        if (!isDealActive) deal.startPlayers(arrayListOf(deal.currentPlayer), Debug.startFlag)
    }

    override fun reset() {
        for (swap in _swaps) {
            swap.reset()
        }
        _swaps.clear()
        super.reset()
    }

    override fun describe(): String {
        var s = "State: GameStateSwap - swaps"
        for (swap in _swaps) {
            s += " - ${swap.describe()}"
        }
        return s
    }

    override fun enter() {
        if (!isSkipped) {
            val deal = Game.current.deal
            for (p in deal.players) {
                val player = p as GamePlayer
                val role = player.role
                val count: Int
                val nextRole: PlayerStatus
                // Scum gives the President 3 cards with six or more players, else 2. ViceScum
                // gives the VicePresident 2 or 1, and Concierge gives the Minister 1. With four
                // players, the Scum sends 2 and the President returns 2.
                if (role == PlayerStatus.Scum) {
                    nextRole = PlayerStatus.President
                    count = if (deal.playerCount >= 6) 3 else 2
                } else if (player.role == PlayerStatus.ViceScum) {
                    nextRole = PlayerStatus.VicePresident
                    count = if (deal.playerCount >= 6) 2 else 1
                } else if (player.role == PlayerStatus.Concierge) {
                    nextRole = PlayerStatus.Minister
                    count = 1
                } else {
                    continue
                }

                // One swap is created per holder of the receiving role, or none if no one holds
                // it.
                for (e in deal.players) {
                    val end = e as GamePlayer
                    if (end.role == nextRole) {
                        _swaps.add(SingleSwapState(player, end, count, true))
                    }
                }
            }

            for (swap in _swaps) {
                swap.owner = this
                swap.seatCount = seatCount
                swap.enter()
                isWaiting = isWaiting || swap.isWaiting
            }

            if (deal.isRoundOver() && !deal.isStarted()) {
                val pres = deal.players[0] as GamePlayer
                if (pres.role == PlayerStatus.President || pres.role == PlayerStatus.VicePresident) {
                    val session = Game.current.session
                    session?.statusText?.value = AppViewModel.instance.app.getString(R.string.WAITING_OTHERS)
                }
            }
            clearPending()
        } else {
            for (swap in _swaps) if (swap.isWaiting) {
                swap.isWaiting = false
                swap.enter()
            }
        }
    }

    override fun handleEvent(event: GameEvent) {
        val deal = Game.current.deal
        if (deal.isStarted()) deal.trick.clear()

        // Only the first swap that accepts the event receives it.
        for (swap in _swaps) {
            if (swap.accepts(event)) {
                swap.deliver(event)
                return
            }
        }

        _queuedEvents.add(event)
    }

    override fun onEventResolved(event: GameEvent) {
        // A copy is iterated so the loop is not disturbed if the list changes while a swap is
        // entered.
        val list = ArrayList(_swaps)
        val deal = Game.current.deal
        if (deal.isResolving) {
            for (swap in list) {
                if (swap.from.seatIndex == event.seat || swap.from.type == PlayerType.AI && event.value == 0) {
                    swap.enter()
                }
            }
        }
    }

    fun startTurn() {
        val deal = Game.current.deal as MultiplayerGame
        // The current player is read before it is reset to 0 for the new round.
        val player = deal.players[deal.currentPlayer]

        val session = Game.current.session
        session?.clear()

        deal.isRevolution = false
        deal.currentPlayer = 0
        deal.resetRound()
        owner?.onStateChanged(this, GameStatePlay(player as GamePlayer))
    }
}
