/*
 * Each test runs MainActivity under Robolectric against a local server, whose URL reaches the app
 * through the "app.server.url" system property. Every test first calls start(), which waits until
 * the player is registered and Home shows. It then taps through the Compose UI: the shop, the
 * tournament screens or the paywall. Results are checked on both sides: the app's
 * AppViewModel.product and overlay, and the server's own record of the account (me). The global
 * switches BillingClient.testPaid and MobileAds.noFill, which some tests turn on, are turned off
 * again after each test, and the server is shut down.
 */
package shop

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import ads.GameStateHolder
import app.MainActivity
import app.network.NetworkService
import app.pass
import app.settings2.GameSettings
import app.tournament.paywall.TournamentViewModel
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/** Shop, tournament and paywall: tried through the app against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class ShopTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server with fresh
     * accounts. The property is set while the instance is built, before the rule launches the
     * activity.
     */
    private val server = StandInServer().also { System.setProperty("app.server.url", it.start()) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() {
        // These switches live on objects, not on this instance, so they outlive the test.
        // Resetting them makes the next test start with unpaid purchases and ads that fill.
        BillingClient.testPaid = false
        MobileAds.noFill = false
        server.shutdown()
    }

    private fun pass(seconds: Double) = rule.pass(seconds, realMs = 20, idle = false)

    /**
     * Clicks the first node with exactly this text. Scrolling first is needed for rows below the
     * visible part of a scrollable list. The 1.5 s pass lets the resulting recomposition and
     * navigation settle.
     */
    private fun tap(text: String, scroll: Boolean = false) {
        val node = rule.onAllNodesWithText(text)[0]
        if (scroll) node.performScrollTo()
        node.performClick()
        pass(1.5)
    }

    // The confirm button of the shop's dialog (the dialog text may say "Buy" too).
    private fun confirm() {
        rule.onAllNodes(hasText("Buy") and hasClickAction())[0].performClick()
        pass(2.0)
    }

    private val app get() = AppViewModel.instance

    // The app starts and registers a new player (100 coins) with the stand-in server.
    private fun start() {
        pass(3.0)
        // A non-null product means the registration answer has arrived; Home alone is not enough.
        until { app.product.value != null && app.scene.value == Scene.Home }
        pass(0.5)
    }

    // Lets time pass until the server's answer arrived (the client calls run on OkHttp's threads).
    private fun until(done: () -> Boolean) {
        // Checks at most 40 times with a 0.5 s pass between checks, so about 20 s. Once done is
        // true, the remaining rounds only re-check it. The final assert fails the test if the
        // condition never held.
        repeat(40) { if (!done()) pass(0.5) }
        assertTrue(done())
    }
    /**
     * The server's record for the app's current player. It needs product to be set, and getValue
     * throws if the server has no account with that id.
     */
    private val me get() = server.accounts.getValue(app.product.value!!.id)

    @Test
    fun buyReactionWithCoins() {
        start()
        tap("Shop")
        assertEquals(Scene.Shop, app.overlay.value)
        rule.onNodeWithText("You have 100 coins").assertExists()
        tap("Reaction 8", scroll = true)
        confirm()
        // 100 − 50 = 50, so the reaction costs 50 coins here.
        until { app.product.value!!.coins == 50 }
        assertTrue("r8" in app.product.value!!.items!!)
        assertEquals(50, me.coins)
        rule.onNodeWithText("You have 50 coins").assertExists()
        // An owned item is no longer offered in the shop.
        rule.onAllNodesWithText("Reaction 8").assertCountEquals(0)
    }

    @Test
    fun storeAnswersUnpaid() {
        start()
        tap("Shop")
        tap("100 coins", scroll = true)
        // With testPaid false the billing client reports USER_CANCELED, so the coins stay at 100
        // on both sides.
        confirm()
        assertEquals(100, app.product.value!!.coins)
        assertEquals(100, me.coins)
        // Only a test's own call makes the store answer paid.
        BillingClient.testPaid = true
        tap("100 coins", scroll = true)
        confirm()
        // The paid purchase adds its 100 coins: 100 + 100 = 200.
        until { app.product.value!!.coins == 200 }
    }

    @Test
    fun registerForTournamentThenLeaderboard() {
        start()
        tap("Play online")
        tap("Tournament")
        rule.onNodeWithText("Entry price").assertExists()
        tap("Register")
        // The entry price is taken from the 100 coins: 100 − 50 = 50.
        until { app.product.value!!.coins == 50 }
        assertEquals(50, me.coins)
        assertTrue(me.id in server.tournaments[0].entries)
        rule.onNodeWithText("Games played").assertExists()
        // Substring match, because the leaderboard row holds more than the name.
        rule.onNodeWithText(app.product.value!!.username, substring = true).assertExists()
    }

    @Test
    fun tournamentRefusedWithoutCoins() {
        start()
        // The coins are lowered on both sides, so the app's own check and the server agree that 10
        // is too few.
        me.coins = 10
        app.product.value = app.product.value!!.copy(coins = 10)
        tap("Play online")
        tap("Tournament")
        tap("Register")
        assertEquals(Scene.Shop, app.overlay.value)
        assertFalse(me.id in server.tournaments[0].entries)
        // Calls the server directly, past the UI, to show that it also refuses the registration
        // and leaves the coins at 10.
        val (tournament, error) = runBlocking { NetworkService.instance.registerTournament("t1") }
        assertEquals(null, tournament)
        assertNotNull(error)
        assertEquals(10, me.coins)
    }

    @Test
    fun leaderboardPages() {
        start()
        val t = server.tournaments[0]
        // Up to 45 accounts get scores from 300 down to 256 (i from 0 to 44). Ids that already
        // have an entry are overwritten, so total counts distinct players.
        server.accounts.keys.take(45).forEachIndexed { i, id -> t.entries[id] = StandInServer.Tournament.Entry(300 - i) }
        val total = t.entries.size
        val vm = TournamentViewModel()
        vm.loadTournament()
        until { vm.tournament.value != null }
        vm.loadLeaderboard(null)
        until { !vm.loading }
        // The first page holds 20 players.
        assertEquals(20, vm.leaderboard.value.size)
        assertEquals(total, vm.rankTotal.value)
        // Each next page starts after the last loaded player and is added to the list.
        repeat(5) {
            // With 45 entries the loads give 20, 40, then 45 players, so hasMore turns false after
            // two more calls. The five rounds leave room for that.
            if (vm.hasMore) {
                vm.loadLeaderboard(vm.leaderboard.value.last().id)
                until { !vm.loading }
            }
        }
        assertFalse(vm.hasMore)
        assertEquals(total, vm.leaderboard.value.size)
        // No id appears twice, so each page really starts after the given last id.
        assertEquals(total, vm.leaderboard.value.map { it.id }.distinct().size)
    }

    @Test
    fun resultsOverlayShowsServerResult() {
        start()
        // The server returns this result with the player; getPlayer fetches it, and the app opens
        // the result overlay from it.
        me.tournamentResults.add(mapOf("game" to "president", "rank" to 2, "score" to 12, "reward" to 300, "tournament" to mapOf("id" to "t1")))
        runBlocking { NetworkService.instance.getPlayer() }
        pass(1.0)
        assertEquals(Scene.TournamentResult, app.overlay.value)
        rule.onNodeWithText("Rank 2, score 12: 300 coins won").assertExists()
        tap("Close")
        assertEquals(null, app.overlay.value)
    }

    // A new local game from the Local menu, left at once: one game session.
    private fun freeGame() {
        tap("New game")
        back()
    }

    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        pass(1.0)
    }

    @Test
    fun paywallAfterTheFreeGamesWhileAdsFailToLoad() {
        // Set before start, so even the first interstitial load fails.
        MobileAds.noFill = true
        start()
        tap("Consent")
        // The interstitial's load fails, and again at each retry (after 2 and 4 s).
        pass(8.0)
        // Three failed loads: the first one plus the two retries.
        assertEquals(3, GameSettings.settings.loadAdsError)
        tap("Play")
        // Uses up every free game, so the next game needs the paywall.
        repeat(GameStateHolder.instance.interstitialLimit) { freeGame() }
        back()
        tap("Play online")
        tap("Tournament")
        tap("Register")
        until { app.product.value!!.coins == 50 }
        tap("Play")
        assertTrue(app.paywallBusy.value)
        // Paying takes 10 coins from the 50 left after registration: 50 − 10 = 40.
        tap("Pay 10 coins")
        until { app.product.value!!.coins == 40 }
        assertEquals(40, me.coins)
        assertFalse(app.paywallBusy.value)
        // Paid, one more free game reaches the limit again; with too few coins the paywall opens the shop.
        back(); back()
        tap("Play")
        freeGame()
        back()
        // 5 coins is below the 10-coin paywall price, so the paywall offers "Buy coins", which
        // opens the shop and leaves the coins untouched.
        me.coins = 5
        app.product.value = app.product.value!!.copy(coins = 5)
        tap("Play online")
        tap("Tournament")
        tap("Play")
        tap("Buy coins")
        assertEquals(Scene.Shop, app.overlay.value)
        assertEquals(5, me.coins)
    }
}
