/*
 * Holds the observable state for one player's seat in a game: pass marker, turn flag, card count,
 * social rank and a short-lived reaction text. Reaction and pass updates run on the view model
 * scope, and a reaction clears itself after three seconds unless a newer call cancels that job
 * first. In online games startProgress runs a turn countdown by scheduling a ProgressTimerTask
 * every 50 ms that lowers progress from 1.0 toward 0. The progressTask field marks the current
 * task, so a stop or restart makes older tasks write nothing.
 */
package app.ui2

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import game.Debug
import game.Game
import app.prefs.SocialRank
import app.ui.AppViewModel
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GamePlayerViewModel: ViewModel() {

    val passShown = mutableStateOf(false)
    val turnActive = mutableStateOf(false)
    val cardCount = mutableStateOf(0)
    val progressRunning = mutableStateOf(false)
    val progress = mutableStateOf(1.0)
    val rank = mutableStateOf(SocialRank.Undefined)
    /**
     * Only startProgress sets this, to the start time of the latest countdown.
     */
    var startTime = Debug.now()
        private set
    var progressTask: TimerTask? = null
    private var progressTimer: Timer? = null
    private var reactionJob: Job? = null
    val reaction = mutableStateOf<String?>(null)

    /**
     * Looks up the text through the app-wide AppViewModel instance; a rank outside the six listed,
     * such as Undefined, gives an empty string.
     */
    fun getRankName(): String {
        val id = when (rank.value) {
            SocialRank.President -> com.summitgames.president.R.string.PRESIDENT
            SocialRank.VicePresident -> com.summitgames.president.R.string.VICE_PRESIDENT
            SocialRank.Minister -> com.summitgames.president.R.string.MINISTER
            SocialRank.Secretary -> com.summitgames.president.R.string.SECRETARY
            SocialRank.ViceScum -> com.summitgames.president.R.string.VICE_SCUM
            SocialRank.Scum -> com.summitgames.president.R.string.SCUM
            else -> return ""
        }
        return AppViewModel.instance.app.getString(id)
    }

    fun showPass(show: Boolean, immediate: Boolean = false) {
        if (!show) {
            passShown.value = false
        } else {
            viewModelScope.launch {
                passShown.value = true
            }
        }
    }

    fun showReaction(text: String?) {
        // Cancelling the old job first stops its delay from clearing a newer text; passing null
        // hides the reaction at once.
        reactionJob?.cancel()
        reactionJob = null
        reaction.value = text
        reactionJob = viewModelScope.launch {
            delay(3000)
            reaction.value = null
        }
    }

    fun startProgress(running: Boolean, seatIndex: Int, start: Double = Debug.now()) {
        // Turns are timed only in online games; otherwise both start and stop requests leave the
        // state untouched.
        if (Game.instance.mode.isOnline) {
            if (running) {
                // The old task and its timer thread are cancelled first, so only one timer writes
                // progress.
                progressTask?.cancel()
                progressTimer?.cancel()
                progressTask = null
                progress.value = 1.0
                startTime = start
                // With seatIndex 0 the bar stays full and no countdown runs.
                if (seatIndex != 0) {
                    val timer = Timer("PROGRESS_TIMER", false)
                    val task = ProgressTimerTask(start, this)
                    // The first run comes after 50 ms, then one every 50 ms.
                    timer.schedule(task, 50L, 50L)
                    progressTask = task
                    progressTimer = timer
                }
                progressRunning.value = true
            } else {
                // Stopping keeps progress at its last value and only clears the running flag.
                progressTask?.cancel()
                progressTimer?.cancel()
                progressTask = null
                progressRunning.value = false
            }
        }
    }

    class ProgressTimerTask(private val start: Double, private val model: GamePlayerViewModel): TimerTask() {

        override fun run() {
            // A task that a newer start replaced writes nothing.
            if (model.progressTask !== this) return
            val d = Debug.now() - start
            // With d and the clock both positive, each tick removes at least 0.0025, so the bar
            // empties within 400 ticks, about 20 seconds.
            var pr = 0.0025f.toDouble()
            // the step grows with the time elapsed since the start
            pr += (pr * d) / Debug.now()
            model.progress.value = max(model.progress.value - pr, 0.0)
            // The task stops itself at zero, but progressRunning stays true until startProgress is
            // called with false.
            if (model.progress.value <= 0.0) {
                cancel()
                model.progressTask = null
            }
        }
    }
}
