package engine

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.core.Card
import app.prefs.GamePlayer
import app.prefs.GameSave
import app.ui.AppViewModel
import app.ui2.GameViewModel
import game.DealState
import game.EventType
import game.Game
import game.GameEvent
import game.state.GameStateFinishDeal
import game.state.GameStatePlay
import game.state.SwapState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A local game played to its end, the local seat played through the calls the game screen makes. */
@RunWith(RobolectricTestRunner::class)
class LocalGameTest {
    @Test
    fun localGameRunsToItsEnd() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        AppViewModel.instance = AppViewModel(ctx)
        app.settings2.GameSettings.settings.loadPreferences(ctx)
        app.prefs.GameSettings.instance.loadSettings(ctx)
        app.prefs.GameSettings.instance.roundCount = 3
        val scene = GameViewModel()
        Game.instance.scene = scene
        Game.instance.startLocalGame()
        val game = Game.instance
        var deals = 1
        var steps = 0
        while (!scene.showResults.value && steps < 20000) {
            steps++
            val deal = game.deal
            val me = deal.players[0] as GamePlayer
            when (val s = deal.stateMachine.current) {
                is GameStatePlay -> if (s.player === me) {
                    val playable = me.hand.pile.filter { me.hand.isPlayable(it, deal.playedCards) }
                    if (playable.isEmpty() || deal.playedCards.isNotEmpty() && playable.size < deal.playedCards.size) me.pass()
                    else {
                        val rank = playable.first().rank
                        val n = if (deal.playedCards.isEmpty()) 1 else deal.playedCards.size
                        val same = ArrayList(me.hand.pile.filter { it.rank == rank }.take(n))
                        if (same.size == n) deal.dispatch(GameEvent(EventType.Play, 0, cards = same)) else me.pass()
                    }
                }
                is SwapState -> if (game.board?.selectedCount ?: 0 > 0 || (me.hand as app.prefs.Trick).pendingCount > 0) {
                    val n = (me.hand as app.prefs.Trick).pendingCount
                    deal.dispatch(GameEvent(EventType.Swap, 0, cards = ArrayList<Card>(me.hand.pile.take(n))))
                }
                is GameStateFinishDeal -> if (deal.state == DealState.PlayerReady) { deal.onPlayerReady(); deals++ }
                else -> {}
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertTrue("game over after $steps steps, ${game.deal.currentRound}", scene.showResults.value)
        assertEquals(4, game.deal.currentRound)
        assertTrue(!GameSave.load().hasCurrentGame)
    }
}
