/*
 * Coordinates the exchange phase as owner and listener of SingleSwapState children. enter builds
 * one child for each pairing of a giver with a player of the matching rank. Events go to the first
 * child that accepts them, or are queued until one does. onStateChanged replaces finished children
 * with their follow-ups. When no child is left, startTurn clears the exchange flag and the passed
 * markers and moves to play with the current player.
 */
package game.state

import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import app.prefs.SocialRank
import app.ui.AppViewModel
import com.summitgames.president.R
import game.Debug
import game.EventType
import game.Game
import game.GameEvent
import game.GameState
import game.StateListener
import app.core.PlayerType

class SwapState : GameState(), StateListener {
    private val _swaps = ArrayList<SingleSwapState>()
    /**
     * Holds events that no child accepted yet; onStateChanged delivers them when a new child
     * accepts them.
     */
    private val _queuedEvents = ArrayList<GameEvent>()

    override val seatOrder: ArrayList<Int>
        get() = arrayListOf(0, 1, 2, 3)

    /**
     * Only children whose giver sits in seat 0 are played here.
     */
    override fun playAfk() {
        for (swap in _swaps) {
            if (swap.from.seatIndex == 0) swap.playAfk()
        }
    }

    override fun accepts(event: GameEvent): Boolean {
        return event.type == EventType.Swap || event.type == EventType.CardSent || event.type == EventType.ExchangeAnimDone
    }

    override fun onStateChanged(state: GameState, next: GameState?) {
        val deal = Game.instance.deal
        var isDealActive = false

        for (i in 0 until _swaps.size) {
            if (_swaps[i] == state) {
                _swaps.removeAt(i)
                break
            }
        }

        val stateSwap = state as? SingleSwapState
        val nextSwap = next as? SingleSwapState
        // When a child finishes during fast-forward with no played cards and no queued events, the
        // deal is reset. Children not yet received and with no pending events are then entered
        // again, and their waiting flags are taken up.
        if (stateSwap != null && deal.playedCards.isEmpty() && deal.isFastForward && _queuedEvents.isEmpty()) {
            deal.reset()

            for (swap in _swaps) {
                if (!swap.isReceived && swap.pendingEvents.isEmpty()) {
                    swap.enter()
                    isWaiting = isWaiting || swap.isWaiting
                }
            }
        }

        // In multiplayer, once seat 0 has given and other transfers still remain, the scene shows
        // the waiting-for-others message.
        if (stateSwap != null && stateSwap.from.seatIndex == 0 && (next != null || _swaps.size != 0) && deal.isMultiplayer) {
            val session = Game.instance.scene
            session?.message?.value = AppViewModel.instance.app.getString(R.string.WAITING_OTHERS)
        }

        if (nextSwap != null) {
            nextSwap.seatCount = seatCount
            nextSwap.owner = this
            nextSwap.enter()
            isWaiting = isWaiting || nextSwap.isWaiting
            _swaps.add(nextSwap)

            // Deliver any queued events the new swap accepts
            var i = 0
            // i only moves on when nothing is removed, so the element that shifts into slot i is
            // checked next.
            while (i < _queuedEvents.size) {
                val d = _queuedEvents[i]
                if (nextSwap.accepts(d)) {
                    _queuedEvents.removeAt(i)

                    nextSwap.deliver(d)
                    // Mark the swap as received once the deal has started
                    if (deal.isFastForward) nextSwap.isReceived = true
                } else {
                    i++
                }
            }
        } else if (_swaps.size == 0) {
            startTurn()
            isDealActive = true
        }

        if (!isDealActive) deal.startPlayers(arrayListOf(deal.currentIndex), Debug.startFlag)
    }

    override fun reset() {
        for (swap in _swaps) {
            swap.reset()
        }
        _swaps.clear()
        _queuedEvents.clear()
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
            val deal = Game.instance.deal
            for (p in deal.players) {
                val player = p as GamePlayer
                val role = player.role
                val count: Int
                val nextRole: SocialRank
                // Example: with 6 or more players the Scum gives 3 cards to the President and the
                // ViceScum gives 2 to the VicePresident; with fewer players they give 2 and 1. A
                // Concierge always gives 1 to a Minister, and all other ranks are skipped.
                if (role == SocialRank.Scum) {
                    nextRole = SocialRank.President
                    count = if (deal.playerCount >= 6) 3 else 2
                } else if (player.role == SocialRank.ViceScum) {
                    nextRole = SocialRank.VicePresident
                    count = if (deal.playerCount >= 6) 2 else 1
                } else if (player.role == SocialRank.Concierge) {
                    nextRole = SocialRank.Minister
                    count = 1
                } else {
                    continue
                }

                for (e in deal.players) {
                    val receiver = e as GamePlayer
                    // A child is added for every player holding the receiver rank, so none is made
                    // when no one holds it.
                    if (receiver.role == nextRole) {
                        _swaps.add(SingleSwapState(player, receiver, count, true))
                    }
                }
            }

            // Children are wired and entered only after all are built, and the phase waits if any
            // child waits.
            for (swap in _swaps) {
                swap.owner = this
                swap.seatCount = seatCount
                swap.enter()
                isWaiting = isWaiting || swap.isWaiting
            }

            if (deal.isMultiplayer && !deal.isFastForward) {
                val pres = deal.players[0] as GamePlayer
                if (pres.role == SocialRank.President || pres.role == SocialRank.VicePresident) {
                    val session = Game.instance.scene
                    session?.message?.value = AppViewModel.instance.app.getString(R.string.WAITING_OTHERS)
                }
            }
            clearPending()
        } else {
            // On a skipped entry the children already built are kept, and only those marked
            // waiting are entered again.
            for (swap in _swaps) if (swap.isWaiting) {
                swap.isWaiting = false
                swap.enter()
            }
        }
    }

    override fun handleEvent(event: GameEvent) {
        val deal = Game.instance.deal
        if (deal.isFastForward) deal.playedCards.clear()

        // Only the first child that accepts the event gets it; otherwise it is queued for a later
        // child.
        for (swap in _swaps) {
            if (swap.accepts(event)) {
                swap.deliver(event)
                return
            }
        }

        _queuedEvents.add(event)
    }

    override fun onEventResolved(event: GameEvent) {
        // Iterating a copy keeps the loop valid if _swaps changes while a child re-enters.
        val list = ArrayList(_swaps)
        val deal = Game.instance.deal
        if (deal.isResolving) {
            for (swap in list) {
                // While the deal is resolving, a child re-enters when the event came from its
                // giver's seat, or when its giver is AI and the sender id is 0.
                if (swap.from.seatIndex == event.playerIndex || swap.from.type == PlayerType.AI && event.senderId == 0) {
                    swap.enter()
                }
            }
        }
    }

    fun startTurn() {
        val deal = Game.instance.deal as MultiplayerGame
        // The current player is kept as it is for the new round.
        val player = deal.players[deal.currentIndex]

        val session = Game.instance.scene
        session?.clearHandCards()

        deal.isExchangeRequired = false
        deal.resetPassed()
        owner?.onStateChanged(this, GameStatePlay(player as GamePlayer))
    }
}
