/*
 * Runs the multiplayer waiting screen. start() asks NetworkService for a four-seat match and, if
 * the screen is still Waiting, hands the returned id to PlayerStatus, which then calls back here
 * through WaitingListener. onMessage turns server "find" events into the shown player list and a
 * once-per-second countdown, and turns "start" or "resume" events into a Game launch and
 * navigation to the Game scene. resume() rejoins the stored matchId instead, guarded by a 20 s
 * watchdog. The callbacks share players, visiblePlayers, pendingId, started and resuming, and
 * resuming decides how fail() and onDisconnected recover.
 */
package app.waiting

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.summitgames.president.R
import ads.Analytics
import ads.GameStateHolder
import ads.SoundManager
import app.api.model.MatchMakingRequest
import app.api.model.Player
import app.api.model.PlayerMapper
import app.network.NetworkService
import app.network.PlayerStatus
import app.network.WaitingListener
import app.ui.AppViewModel
import game.Game
import game.GameMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class WaitingViewModel : ViewModel(), WaitingListener {

    // multiplayer: etat du matchmaking
    var players = mutableStateListOf<Player>()
    var tournamentId: String? = null
    /**
     * Holds the match id from matchmaking or the stored resume id, and is copied into
     * GameStateHolder.matchId when a "start" event arrives.
     */
    var pendingId: String? = null
    /**
     * Set by "start" and "resume" events; it freezes the countdown and disarms the resume
     * watchdog.
     */
    var started = false
    var resuming = false

    // on filtre la liste de joueurs affichés selon ce que le serveur annonce
    private var visiblePlayers = mutableStateListOf<Player>()
    /**
     * Non-null while the countdown ticks; the null check in "find" keeps repeated find events from
     * creating a second ticker.
     */
    private var estimationTimer: Timer? = null

    val countdown = mutableStateOf(0)
    val statusText = mutableStateOf(AppViewModel.instance.app.getString(R.string.CONNECTING_MATCH_MAKING))

    fun start() {
        AppViewModel.instance.product.value?.let {
            players.add(it); visiblePlayers.add(it)
        }
        // on consomme le tournamentId stocké (s'il y en a un)
        tournamentId = Game.instance.tournamentId
        // The stored tournament id is consumed once, so a later start() without a new one matches
        // with null.
        Game.instance.tournamentId = null

        // Stops a ticker left from an earlier session, so two timers never decrement the same
        // countdown.
        estimationTimer?.cancel(); estimationTimer = null

        val ref = WeakReference(this)
        viewModelScope.launch {
            val r = NetworkService.instance.match(
                MatchMakingRequest(null, null, tournamentId, false, 4)
            )
            // The result pair carries a response or an error; a pair with both null is handled as
            // a failure, just like an error.
            val response = r.first
            val err = r.second
            // on ignore la réponse si l'utilisateur est déjà sorti de l'écran
            if (AppViewModel.instance.scene.value == AppViewModel.Scene.Waiting) {
                if (err != null) fail()
                else if (response != null) {
                    pendingId = response.id
                    // Registering with PlayerStatus makes this object the target of onVisible,
                    // onDisconnected and onMessage.
                    ref.get()?.let { vm -> PlayerStatus.instance.start(vm, response.id) }
                        ?: fail()
                } else fail()
            }
        }
    }

    fun resume() {
        val mid = GameStateHolder.instance.matchId
        resuming = true
        pendingId = mid
        // The !! throws when no match id is stored, so resume() must only be called after a
        // "start" event has saved one.
        PlayerStatus.instance.start(this, mid!!)
        viewModelScope.launch {
            // After 20,000 ms with no "start" or "resume" event, fail() takes the resuming branch:
            // it drops the stored match id and hides the overlay.
            delay(20000)
            if (resuming && !started) fail()
        }
    }

    fun cancelMatch() {
        // The listener is cleared before stop(), so later PlayerStatus callbacks no longer reach
        // this object.
        PlayerStatus.instance.setListener(null)
        PlayerStatus.instance.stop()
    }

    fun fail() {
        // A failed rejoin is dropped quietly. Any other failure restores localPlayerId, empties
        // the lists and shows a connection error.
        if (resuming) {
            pendingId = null; GameStateHolder.instance.matchId = null; resuming = false
            PlayerStatus.instance.setListener(null)
            PlayerStatus.instance.stop()
            AppViewModel.instance.overlay.value = null
        } else {
            Game.instance.localPlayerId = Game.instance.localPlayer.id
            reset()
            AppViewModel.instance.displaySnackMessage(
                AppViewModel.instance.app.getString(R.string.CONNEXION_ERROR_DESC)
            )
        }
    }

    /**
     * Only the lists and the ticker are cleared; started, resuming and pendingId keep their
     * values.
     */
    fun reset() {
        players.clear(); visiblePlayers.clear()
        estimationTimer?.cancel(); estimationTimer = null
    }

    // WaitingListener
    override fun onVisible() {
        // ne force `.resume` que si l'utilisateur est encore dans l'écran d'attente
        if (AppViewModel.instance.scene.value != AppViewModel.Scene.Waiting) {
            PlayerStatus.instance.setListener(null)
            PlayerStatus.instance.stop()
            return
        }
        // The Resume overlay is shown only while rejoining a stored match.
        if (resuming) AppViewModel.instance.overlay.value = AppViewModel.Scene.Resume
    }

    override fun onDisconnected(cancelled: Boolean) {
        // A rejoin that drops without being cancelled falls back to fresh matchmaking. resuming is
        // cleared before start(), so a later fail() takes the snackbar path.
        if (pendingId != null && resuming && !cancelled) {
            pendingId = null; GameStateHolder.instance.matchId = null; resuming = false; start()
        } else {
            Game.instance.localPlayerId = Game.instance.localPlayer.id
            reset()
            AppViewModel.instance.displaySnackMessage(
                AppViewModel.instance.app.getString(R.string.CONNEXION_ERROR_DESC)
            )
        }
    }

    override fun onMessage(msg: HashMap<String, Any?>) {
        when (msg["event"] as? String) {
            "find" -> {
                val p = msg["players"] as? ArrayList<Map<String, Any?>> ?: return
                // A find event with no players list or a non-Int timer is ignored entirely.
                val timer = msg["timer"] as? Int ?: return
                syncPlayers(p, true)
                if (estimationTimer == null) {
                    countdown.value = timer
                    // TimerTask runs on the timer's own thread, so each tick is posted to the main
                    // looper before Compose state changes.
                    val task = object : TimerTask() { override fun run() { Handler(Looper.getMainLooper()).post(UpdateCountdownRunnable(this@WaitingViewModel)) } }
                    // A delay of 0 makes the first tick immediate: a timer of 30 shows 29 at once,
                    // then drops by one each second.
                    val ticker = Timer("WAIT_ESTIMATION", false).apply { schedule(task, 0, 1000) }
                    estimationTimer = ticker
                }
                // A full table of four ends the estimate and switches the text to CONNECTING.
                if (p.count() == 4) {
                    estimationTimer?.cancel(); estimationTimer = null
                    statusText.value = AppViewModel.instance.app.getString(R.string.CONNECTING)
                }
            }
            "start" -> {
                @Suppress("UNCHECKED_CAST")
                (msg["players"] as? ArrayList<Map<String, Any?>>)?.let { p ->
                    syncPlayers(p, false)
                    if (players.count() != 4) {
                        Analytics.instance.log("BUG: start without 4 players ")
                        fail(); return
                    }
                }
                // la seed peut arriver en Long ou en Int
                val seed = (msg["seed"] as? Long) ?: (msg["seed"] as? Int)?.toLong()
                val master = msg["master"] as? String
                val id = msg["id"] as? String

                if (seed == null || master == null || id == null) {
                    Analytics.instance.log("BUG: start incomplete")
                    fail()
                    return
                }

                started = true

                estimationTimer?.cancel(); estimationTimer = null

                SoundManager.instance.stopSounds()
                // Saving the match id lets resume() rejoin later; startTime is in seconds.
                GameStateHolder.instance.matchId = pendingId
                GameStateHolder.instance.startTime = System.currentTimeMillis() / 1000
                Game.instance.mode = GameMode.Multiplayer
                Game.instance.startMatch(seed, ArrayList(visiblePlayers.toList()), master, id, false, tournamentId)
                AppViewModel.instance.navigate(AppViewModel.Scene.Game)
            }
            "resume" -> {
                @Suppress("UNCHECKED_CAST")
                (msg["players"] as? ArrayList<Map<String, Any?>>)?.let { p ->
                    syncPlayers(p, false)
                    if (players.count() != 4) { fail(); return }
                }
                val seed = (msg["seed"] as? Long) ?: (msg["seed"] as? Int)?.toLong()
                val master = msg["master"] as? String; val id = msg["id"] as? String
                if (seed == null || master == null || id == null) { fail(); return }
                @Suppress("UNCHECKED_CAST")
                val history = (msg["history"] as? ArrayList<Any?>) ?: arrayListOf()

                started = true
                estimationTimer?.cancel(); estimationTimer = null
                SoundManager.instance.stopSounds()

                Game.instance.mode = GameMode.Multiplayer
                // Unlike "start", this path leaves GameStateHolder's matchId and startTime
                // unchanged.
                Game.instance.resumeMatch(seed, ArrayList(visiblePlayers.toList()), master, id, false, tournamentId, history)
                AppViewModel.instance.navigate(AppViewModel.Scene.Game)
            }
        }
    }

    private fun syncPlayers(p: ArrayList<Map<String, Any?>>, removeDeadPlayers: Boolean) {
        visiblePlayers.clear()
        if (removeDeadPlayers)
            players.clear()
        // With no local product, the method returns after clearing visiblePlayers, so the shown
        // list stays empty.
        val me = AppViewModel.instance.product.value ?: return
        for (pMap in p) {
            var exists = false
            for (pl in players) {
                // Players are matched on "id"; a known player is reused, and its ai flag is
                // updated only when "ia" is a Boolean.
                if ((pMap["id"] as? String) == pl.id) {
                    pl.ai = (pMap["ia"] as? Boolean) ?: pl.ai
                    visiblePlayers.add(pl); exists = true
                }
            }
            if (exists) continue
            val player = PlayerMapper.fromMap(pMap)
            // This is reached only when the local player isn't already in players, for example
            // after a find has cleared the list; the server copy's score is then written into the
            // product object.
            if (player.id == me.id) me.score = player.score
            players.add(player); visiblePlayers.add(player)
        }
    }

    /**
     * Holds a strong reference to the view model, and a new instance is posted on each tick.
     */
    private class UpdateCountdownRunnable(private val vm: WaitingViewModel) : Runnable {
        override fun run() = vm.updateCountdown()
    }

    private fun updateCountdown() {
        if (started) return
        // If countdown is 3, it becomes 2 and WAIT_START shows 2; at 0 or below the text stays
        // CONNECTING while the ticker keeps running until something cancels it.
        countdown.value = countdown.value - 1
        if (countdown.value <= 0) {
            statusText.value = AppViewModel.instance.app.getString(R.string.CONNECTING)
        } else {
            statusText.value = AppViewModel.instance.app.getString(R.string.WAIT_START, countdown.value)
        }
    }
}
