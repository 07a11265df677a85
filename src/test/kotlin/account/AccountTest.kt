/*
 * Drives the whole app under Robolectric against a local StandInServer and checks each account
 * flow both on screen and in the server's own account records. Every test first waits in start()
 * until the Home scene shows with a registered player. Helpers then tap or type through the UI,
 * each followed by a fixed slice of app time, and await polls for network results.
 */
package account

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import app.MainActivity
import app.pass
import app.api.model.BuyItemRequest
import app.api.model.UpdateUsernameColorRequest
import app.network.NetworkService
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/** Account: register, profile edits, ranking, link and delete, token refresh, error bodies. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class AccountTest {
    /**
     * The server starts when the field is initialised and publishes its URL as a system property,
     * before the compose rule launches MainActivity, so the app talks to this server.
     */
    private val server = StandInServer().also { System.setProperty("app.server.url", it.start()) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = server.shutdown()

    private fun pass(seconds: Double) = rule.pass(seconds, realMs = 20, idle = false)

    /** Lets app time pass until [done] holds (network answers come in real time), at most about 10 s. */
    private fun await(done: () -> Boolean) {
        // The condition is checked before each pass, so a condition that already holds returns
        // without advancing time.
        repeat(200) { if (done()) return; pass(0.2) }
        assertTrue("scene ${app.scene.value}, player ${app.product.value?.username}, pending ${app.pending.value}", done())
    }

    private fun start() = await { app.scene.value == Scene.Home && app.product.value != null }

    private fun tap(text: String) {
        // Only the first matching node is tapped, so when a text appears more than once, tree
        // order decides which node is hit.
        rule.onAllNodesWithText(text)[0].performClick()
        pass(1.0)
    }

    private fun type(label: String, value: String) {
        rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].performTextReplacement(value)
        pass(0.5)
    }

    private val app get() = AppViewModel.instance
    /**
     * The server's record for the signed-in player, read under the server's lock. getValue throws
     * if the account is missing.
     */
    private val me get() = synchronized(server) { server.accounts.getValue(app.product.value!!.id) }

    @Test
    fun firstStartRegistersAndShowsThePlayer() {
        start()
        val player = app.product.value
        assertNotNull(player)
        assertEquals(player!!.username, me.username)
        rule.onNodeWithText(player.username, substring = true).assertExists()
    }

    @Test
    fun rejectedNameStaysAndColourChanges() {
        start()
        val name = app.product.value!!.username
        tap("Profile")
        type("Username", "admin")
        tap("Save name")
        await { rule.onAllNodesWithText("This name is not allowed", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(name, app.product.value!!.username)
        type("Username", "Alice")
        tap("Save name")
        await { app.product.value!!.username == "Alice" }

        // Called directly on NetworkService, not through the UI. The assertions expect both the
        // local player and the server record to carry the new colour right after the call.
        runBlocking { NetworkService.instance.updateUsernameColor(UpdateUsernameColorRequest("#64B5F6")) }
        assertEquals("#64B5F6", app.product.value!!.usernameColor)
        assertEquals("#64B5F6", me.userColor)
    }

    @Test
    fun rankingShowsPagesAndOwnRank() {
        start()
        tap("Play online")
        tap("Ranking")
        assertEquals(Scene.Rank, app.scene.value)
        // Rank 46 of 46 puts the new account last. Player 1 heads the first page, and Next must
        // bring up Player 21, the first of page two.
        await { rule.onAllNodesWithText("Your rank: 46 of 46").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Player 1").assertExists()
        tap("Next")
        await { rule.onAllNodesWithText("Player 21").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun linkThenDeleteBringsBackNoAccount() {
        start()
        tap("Profile")
        tap("Link account")
        type("Email", "a@b.c")
        type("Password", "secret")
        tap("Link account")
        await { rule.onAllNodesWithText("Your account is linked.").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("a@b.c", me.email)

        tap("Delete account")
        tap("Delete")
        // Waits for pending to turn true. After deletion, the app must be back to no player with a
        // Create account option.
        await { app.pending.value }
        assertNull(app.product.value)
        assertTrue(app.pending.value)
        rule.onNodeWithText("Create account").assertExists()
        assertTrue(synchronized(server) { server.accounts.values.none { it.email == "a@b.c" } })
    }

    @Test
    fun expiredTokenIsRefreshedOn401() {
        start()
        // After the server expires access tokens, getPlayer must still succeed. It must also leave
        // the server's current access token in tokenStore.
        server.expireAccessTokens()
        val (player, error) = runBlocking { NetworkService.instance.getPlayer() }
        assertNotNull(player)
        assertNull(error)
        assertEquals(me.accessToken, NetworkService.instance.tokenStore.getAccessToken())
    }

    @Test
    fun errorBodyIsParsedIntoApiError() {
        start()
        // Buying item r9 at a negative price must return no player and an error whose parsed code
        // is NOT_ENOUGH_COINS.
        val (player, error) = runBlocking { NetworkService.instance.buyItem(BuyItemRequest("r9", -100000)) }
        assertNull(player)
        assertEquals("NOT_ENOUGH_COINS", error!!.value.code)
    }
}
