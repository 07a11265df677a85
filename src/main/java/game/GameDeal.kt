package game

import androidx.lifecycle.viewModelScope
import app.api.model.Player
import app.core.Hand
import app.prefs.GamePlayer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs a deal's states one at a time. Events go to the current state when it accepts them, others
 * are dropped; online, when an event from the room moved the deal on to a new state, that state is told of it.
 */
class StateMachine : StateListener {
    var current: GameState? = null
        private set
    val events = ArrayList<GameEvent>()
    private var handled = 0
    private var running = false
    var isResolving = false
        private set
    var isHandling = false
        private set

    // Number of events handled so far: the index of the next one.
    fun cursor(): Int = handled

    fun setState(state: GameState?) {
        current?.reset()
        current = state
        if (state == null) return
        state.owner = this
        state.seatCount = Game.instance.deal.playerCount
        state.enter()
    }

    fun dispatch(event: GameEvent) {
        events.add(event)
        advance()
    }

    // Handles the queued events in arrival order; an event raised meanwhile waits its turn. An event
    // relayed from the room that the current state does not take yet (it came early: deal animation,
    // delays, replay) stays queued in order and is tried again after each event handled.
    fun advance() {
        if (running) return
        running = true
        try {
            var i = 0
            while (i < events.size) {
                val event = events[i]
                val state = current
                if (state != null && state.accepts(event)) {
                    events.removeAt(i)
                    i = 0
                    handled++
                    isHandling = true
                    state.handleEvent(event)
                    isHandling = false
                    if (current !== state && event.senderId != 0) resolve(event)
                } else if (event.senderId != 0) i++
                else events.removeAt(i)
            }
        } finally {
            isHandling = false
            running = false
        }
    }

    private fun resolve(event: GameEvent) {
        isResolving = true
        current?.onEventResolved(event)
        isResolving = false
    }

    override fun onStateChanged(state: GameState, next: GameState?) {
        if (state !== current) return
        setState(next)
    }
}

/**
 * One game at the table: the seats, their hands, the deal counters and the state machine.
 * MultiplayerGame adds the rules of the climbing game.
 */
abstract class GameDeal {
    val players = ArrayList<app.core.GamePlayer>()
    var hands = ArrayList<Hand>()
    val stateMachine = StateMachine()

    var dealerIndex = 0
    // Seat whose turn it is.
    var currentIndex = 0
    // Seat that made the last play of the trick.
    var lastPlayer = 0
    // Passes since the last play.
    var passCount = 0
    // Number of the deal being played, from 1.
    var currentRound = 1
    var playerCount = 4
    var state = DealState.None

    var isDealStarted = false
    // A resumed online match is being replayed from its history: no delays, no animations.
    var isFastForward = false
    var isPaused = false
    var isMultiplayer = false
    // This device runs the AI seats (always in a local game).
    var isMaster = true
    var isWaiting = true
    var isDealWaiting = false
    var gameId = ""
    var master = ""
    lateinit var myself: Player
    var onlinePlayers = ArrayList<Player>()
    // Server seats before the local player: local seat 0 is server seat seatOffset.
    var seatOffset = 0
    // Turn time in seconds given to the local seat in an online game.
    var timeLimit = 30.0
    var isLastDeal = false
    // The same rank must follow (a single card matched by the same rank).
    var isSameRankPending = false

    val isFriendly: Boolean get() = Game.instance.mode == GameMode.Friendly
    val isResolving: Boolean get() = stateMachine.isResolving
    // The cards of the deal are out: the deal animation had its time.
    var isTurnFinished = true
    // Cards each seat holds at the start of a deal.
    val cardsPerDeal: Int get() = hands.firstOrNull()?.pile?.size ?: 0

    private var timerJob: Job? = null

    fun dispatch(event: GameEvent) {
        if (event.senderId == 0 && isMultiplayer) sendEvent(event)
        stateMachine.dispatch(event)
    }

    fun localToServer(index: Int): Int = (index + seatOffset) % playerCount
    fun serverToLocal(index: Int): Int = (index - seatOffset + playerCount) % playerCount

    // The seats of a state's order, in server numbering.
    fun playersFor(seatOrder: ArrayList<Int>): ArrayList<Int?> = ArrayList(seatOrder.map { localToServer(it) })

    fun isGameOver(): Boolean = currentRound > (Game.instance.rule).roundCount

    fun resetPassed() {
        for (p in players) (p as GamePlayer).resetPassed()
    }

    // The cards are on the table; the deal goes on once the deal animation had its time.
    fun notifyDealt() {
        isDealStarted = true
        val scope = Game.instance.scene?.viewModelScope
        if (scope == null) requestDealReady()
        else scope.launch {
            isTurnFinished = false
            delay(app.settings2.TimeScaling.scaleDuration(1.0))
            isTurnFinished = true
            requestDealReady()
        }
    }

    // The deal is over and every seat is ready: the next deal starts and the game is saved.
    fun close() {
        startDeal()
        if (!isGameOver()) Game.instance.saveGame()
    }

    // The AFK timer of online games: when it runs out, the state plays for the seats it waits for.
    fun startTurnTimer(seats: ArrayList<Int>, seconds: Double) {
        resetTimer()
        if (!isMultiplayer || isFastForward) return
        val current = stateMachine.current
        timerJob = Game.instance.scene?.viewModelScope?.launch {
            delay((seconds * 1000).toLong())
            if (stateMachine.current === current && seats.isNotEmpty()) current?.playAfk()
        }
    }

    fun startPlayers(seats: ArrayList<Int>, now: Boolean) {
        if (!now) startTurnTimer(seats, timeLimit)
    }

    fun updateTimer() {
        startTurnTimer(arrayListOf(0), timeLimit)
    }

    fun setTimer() = updateTimer()

    fun resetTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    // Replay is over: the states act live again.
    fun reset() {
        isFastForward = false
    }

    open fun performSendEvent(event: GameEvent, next: ArrayList<Int>, delay: Double) {}

    open fun sendEvent(event: GameEvent) {
        performSendEvent(event, ArrayList(stateMachine.current?.seatOrder ?: ArrayList()), Debug.noDelay)
    }

    abstract fun rankOf(playerIndex: Int): Int
    abstract fun hasTwoAhead(index: Int): Boolean
    abstract fun startDeal()
    abstract fun requestDealReady()
    abstract fun onPlayerReady()
    open fun createCopy(): GameDeal = this
    abstract fun restoreFrom(loaded: app.core.GameState)
    abstract fun startOnlineGame(myself: Player, onlinePlayers: ArrayList<Player>, serverDealer: Int, master: String, gameId: String)
}
