package ads

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.MainActivity
import app.pass
import app.prefs.GamePlayer
import app.prefs.GameSave
import app.settings2.GameSettings
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.firebase.analytics.FirebaseAnalytics
import com.vungle.ads.VunglePrivacySettings
import game.EventType
import game.Game
import game.GameEvent
import game.state.GameStatePlay
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/** Ads: consent, the interstitial between deals with its tap-to-close overlay, the rewarded video, no-ads messages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class AdsTest {
    private val server = StandInServer().also { System.setProperty("app.server.url", it.start()) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // Each app process has a new AdService; the JVM running the tests keeps one, so its "consent applied" flag is cleared.
    @Before
    fun newProcess() = (AdService::class.java.getDeclaredField("initStarted").apply { isAccessible = true }
        .get(AdService.instance) as AtomicBoolean).set(false)

    @After
    fun stop() = server.shutdown()

    private val app get() = AppViewModel.instance

    private fun pass(seconds: Double) = rule.pass(seconds)

    private fun until(tries: Int = 40, done: () -> Boolean) {
        repeat(tries) { if (!done()) pass(0.5) }
        assertTrue(done())
    }

    private fun tap(text: String, scroll: Boolean = false) {
        val node = rule.onAllNodesWithText(text)[0]
        if (scroll) node.performScrollTo()
        node.performClick()
        pass(1.5)
    }

    // The app starts, registers a player with the stand-in server and asks for consent; the answer starts the ads.
    private fun start(answer: String = "Consent") {
        pass(3.0)
        until { app.product.value != null }
        tap(answer)
        until { AdService.instance.isInterstitialReady() }
    }

    // Plays the local seat through the calls its play and pass buttons make: one rank it can play, else a pass.
    private fun playMyTurn() {
        val deal = Game.instance.deal
        val me = deal.players[0] as GamePlayer
        if ((deal.stateMachine.current as? GameStatePlay)?.player !== me) return
        val n = deal.playedCards.size.coerceAtLeast(1)
        val same = me.hand.pile.filter { me.hand.isPlayable(it, deal.playedCards) }.groupBy { it.rank }.values.firstOrNull { it.size >= n }
        if (same == null) me.pass() else deal.dispatch(GameEvent(EventType.Play, 0, cards = ArrayList(same.take(n))))
    }

    @Test
    fun interstitialAfterADealAndTapToClose() {
        start()
        rule.runOnUiThread { app.navigate(Scene.Game) }
        pass(1.0)
        rule.runOnUiThread {
            GameSave().clearSave()
            Game.instance.startLocalGame()
        }
        pass(2.0)
        rule.runOnUiThread {
            // The second deal: when it ends the deal counter reaches 3, a multiple of 3, the deals the code shows an ad after.
            Game.instance.deal.currentRound = 2
        }
        repeat(600) {
            if (!app.busy.value) {
                rule.runOnUiThread { playMyTurn() }
                pass(0.5)
            }
        }
        assertTrue(app.busy.value)
        assertTrue(Game.instance.scene!!.showRanking.value)
        assertEquals(System.currentTimeMillis() / 1000.0, GameSettings.settings.lastInterstitialTime.toDouble(), 30.0)
        rule.onNodeWithText("Tap to close").assertIsDisplayed().performClick()
        pass(1.0)
        assertFalse(app.busy.value)
        rule.onAllNodesWithText("Tap to close").fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        assertTrue(FirebaseAnalytics.getInstance(app.app).events.any { it.first == "on_ad_background_click" })
        // The game goes on to the next deal.
        rule.onNodeWithText("Finish").performClick()
        until { Game.instance.deal.isDealStarted && !Game.instance.scene!!.showRanking.value }
    }

    @Test
    fun rewardedVideoEarnsCoins() {
        start()
        tap("Shop")
        tap("Watch a video", scroll = true)
        rule.onAllNodes(hasText("Buy") and hasClickAction())[0].performClick()
        pass(1.0)
        // The video plays behind the tap-to-close overlay, then pays through the app's own buy call.
        assertTrue(app.busy.value)
        pass(5.0)
        until { app.product.value!!.coins == 105 }
        assertEquals(105, server.accounts.getValue(app.product.value!!.id).coins)
        assertTrue(AdService.instance.isRewardedAdWatched)
        assertFalse(app.busy.value)
    }

    @Test
    fun noAdsMessagesAsTheDatesPass() {
        start()
        val now = System.currentTimeMillis()
        fun openLocal() {
            rule.runOnUiThread { app.navigate(Scene.Home) }
            pass(1.0)
            tap("Play")
        }
        // The ad-free period ends tomorrow.
        GameSettings.settings.noAdsTime = now + 86_400_000L
        openLocal()
        rule.onNodeWithText("Your ad-free period ends in less than two days.").assertIsDisplayed()
        tap("Close")
        // It has ended: told once, and the period is cleared.
        GameSettings.settings.noAdsTime = now - 1_000L
        openLocal()
        rule.onNodeWithText("Your ad-free period has ended.").assertIsDisplayed()
        assertEquals(0L, GameSettings.settings.noAdsTime)
        tap("Close")
        openLocal()
        assertEquals(null, app.adMessage.value)
        // Fifteen days on, removing the ads is proposed.
        GameSettings.settings.noAdsNextPopupDate = now / 1000 - 1
        openLocal()
        rule.onNodeWithText("Tired of ads? Remove them in the shop.").assertIsDisplayed()
    }

    @Test
    fun consentAnswerHandedToTheAdNetworks() {
        start("Do not consent")
        val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app.app)
        assertTrue(prefs.getString("IABTCF_PurposeConsents", "")!!.all { it == '0' })
        assertEquals(false, VunglePrivacySettings.gdprStatus)
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent)
        assertEquals("false", app.app.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null))
        assertEquals(true, VunglePrivacySettings.ccpaStatus)
        // Ads still start once the form is answered, and the form is gone.
        assertTrue(AdService.instance.checkRewardedReady())
        rule.onAllNodesWithText("Your privacy").fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }
}
