package game

interface StateListener {
    fun onStateChanged(state: GameState, next: GameState?)
}

/**
 * One step of a deal. The deal's state machine hands each event to the current state when it
 * accepts it; a state moves on by telling its owner the next state.
 */
abstract class GameState {
    open val priority: Int
        get() = 1
    var owner: StateListener? = null
    open val seatOrder: ArrayList<Int>
        get() = ArrayList()
    var isWaiting = false
    var seatCount = 0
    var isSkipped = false
    val pendingEvents = ArrayList<GameEvent>()

    abstract fun accepts(event: GameEvent): Boolean
    abstract fun handleEvent(event: GameEvent)
    abstract fun describe(): String

    open fun enter() {
        finishDeal()
    }

    open fun playAfk() {}
    open fun onEventResolved(event: GameEvent) {}
    open fun finishPlay() {}
    open fun finishDeal() {}

    open fun reset() {
        pendingEvents.clear()
        isWaiting = false
    }

    fun clearPending() {
        pendingEvents.clear()
    }

    // Handles the event now, or keeps it while the state is waiting.
    fun deliver(event: GameEvent) {
        if (isWaiting) pendingEvents.add(event) else handleEvent(event)
    }

    // The turn is open: the AFK timer of an online game starts for the seats this state waits for.
    fun start() {
        val deal = Game.instance.deal
        deal.startTurnTimer(ArrayList(seatOrder.ifEmpty { arrayListOf(deal.currentIndex) }), deal.timeLimit)
    }

    // Ends the turn without waiting: an AI seat replayed from the room finishes at once.
    fun finish(skipped: Boolean) {
        isSkipped = skipped
        Game.instance.deal.resetTimer()
    }
}
