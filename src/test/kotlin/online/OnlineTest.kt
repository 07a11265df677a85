package online

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ads.GameStateHolder
import ads.MultiplayerManager
import app.MainActivity
import app.pass
import app.core.Card
import app.core.PlayerType
import app.prefs.GamePlayer
import app.prefs.MultiplayerGame
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import sprite.BoardSprite.CardPosition
import game.Game
import game.GameEvent
import game.EventType
import game.GameMode
import game.state.GameStatePlay
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.SocketSide
import stubs.server.StandInServer

/** Matchmaking, the online game and resume, private rooms: run through the app against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class OnlineTest {
    private val server = StandInServer()
    private val url = server.start().also { System.setProperty("app.server.url", it) }
    private val sockets = (server.sockets as SocketSide).also { it.timer = 1 }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // App time passes only through pass(): the game screen's animations never let the clock idle.
    @Before
    fun clock() {
        rule.mainClock.autoAdvance = false
    }

    @After
    fun stop() {
        server.shutdown()
        // The app's singletons outlive the test: the match is left and no longer offered for resume.
        MultiplayerManager.instance.setMatchListener(null)
        // Their turn timers write the screen's state from a timer thread: stopped, the next test's app can idle.
        // A write left after the last idle strands Compose's global snapshot sender when Robolectric drops the queue.
        // The current deal too: until() records a deal only when it has to wait.
        deals.add(deal)
        for (d in deals) for (p in d.players) (p as GamePlayer).viewModel.startProgress(false, p.seatIndex)
        GameStateHolder.instance.matchId = null
        GameStateHolder.instance.savedRoomId = null
    }

    private val app get() = AppViewModel.instance
    private val deal get() = Game.instance.deal
    private val deals = HashSet<game.GameDeal>()

    private fun pass(seconds: Double) = rule.pass(seconds, idle = false)

    private fun tap(text: String) {
        rule.onAllNodesWithText(text)[0].performClick()
        pass(1.0)
    }

    // Lets app time pass (the local seat plays when its turn comes, as its AFK timer would) until done() or 60 s.
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            deals.add(deal)
            val state = deal.stateMachine.current
            if (state is GameStatePlay && state.player.seatIndex == 0) rule.runOnUiThread { state.playAfk() }
            pass(0.5)
        }
        assertTrue(done())
    }

    // The start as a user goes through it: the consent form answered, the account made, Home shown.
    private fun home() {
        until {
            if (rule.onAllNodesWithText("Consent").fetchSemanticsNodes().isNotEmpty()) tap("Consent")
            app.scene.value == Scene.Home
        }
        pass(1.0)
    }

    private fun startMatch() {
        home()
        tap("Play online")
        tap("Quick match")
        until { app.scene.value == Scene.Game }
    }

    private val me get() = server.accounts.getValue(app.product.value!!.id)

    @Test
    fun matchmakingStartsTheFirstDeal() {
        startMatch()
        assertEquals(GameMode.Multiplayer, Game.instance.mode)
        val room = sockets.rooms.values.single()
        assertEquals(3, room.seats.count { it.isAi })
        // Seats in server order from the local player, every hand dealt and drawn.
        assertEquals(room.seats.map { it.id }, deal.onlinePlayers.map { it.id })
        assertEquals(listOf(13, 13, 13, 13), deal.players.map { it.hand.pile.size })
        until { Game.instance.baseViewModel!!.boardCards.count { it.position == CardPosition.Hand } == 13 }
        // The deal goes on: the first turns are played and reach the room.
        until { room.history.count { it.get("event").asString == "Play" } >= 6 }
        // Each seat's turn bar runs on one timer thread at most, however many turns began.
        assertTrue(Thread.getAllStackTraces().keys.count { it.name == "PROGRESS_TIMER" && it.isAlive } <= deal.players.size)
    }

    // A second account on its own socket client, as another device would be.
    private inner class Client {
        val token: String = OkHttpClient().newCall(Request.Builder().url(url + "auth/register")
            .post("""{"username":"Guest","country_code":"FR"}""".toRequestBody("application/json".toMediaType())).build())
            .execute().use { JSONObject(it.body!!.string()).getString("access_token") }
        val id = server.accounts.values.first { it.accessToken == token }.id
        val messages = LinkedBlockingQueue<JSONObject>()
        lateinit var socket: WebSocket

        fun connect(room: String) {
            socket = OkHttpClient().newWebSocket(Request.Builder().url(url + "ws/" + room).header("Authorization", "Bearer $token").build(),
                object : WebSocketListener() {
                    override fun onMessage(webSocket: WebSocket, text: String) { messages.add(JSONObject(text)) }
                })
        }

        fun next(event: String): JSONObject {
            while (true) {
                val m = messages.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no $event")
                if (m.getString("event") == event) return m
            }
        }
    }

    // The app creates a room, the client asks to join, the host accepts, fills with AI and the game starts.
    private fun startRoom(): Client {
        val guest = Client()
        home()
        tap("Play online")
        tap("Private games")
        tap("Create a room")
        tap("Create")
        until { app.scene.value == Scene.GarreVoWaiting }
        guest.connect(server.matches.values.single { it.isPrivate }.id)
        until { rule.onAllNodesWithText("Accept").fetchSemanticsNodes().isNotEmpty() }
        tap("Accept")
        assertTrue(guest.next("join").getBoolean("is_allowed"))
        tap("Fill with AI and start")
        until { app.scene.value == Scene.Game }
        assertEquals(listOf(app.product.value!!.id, guest.id), guest.next("start").getJSONArray("players").let { p ->
            (0 until p.length()).map { p.getJSONObject(it) }.filter { !it.getBoolean("ia") }.map { it.getString("id") } })
        return guest
    }

    @Test
    fun privateRoomJoinedFilledAndStarted() {
        val guest = startRoom()
        assertEquals(4, deal.players.size)
        assertEquals(2, deal.onlinePlayers.count { it.ai })
        assertTrue(deal.isMaster)
        // The guest's seat is a human seat this device does not play.
        val seat = deal.serverToLocal(deal.onlinePlayers.indexOfFirst { it.id == guest.id })
        assertEquals(PlayerType.Human, deal.players[seat].type)
        guest.socket.close(1000, null)
    }

    @Test
    fun relayedPlayGoesToTheSendersSeat() {
        val guest = startRoom()
        val seat = deal.serverToLocal(deal.onlinePlayers.indexOfFirst { it.id == guest.id })
        val hand = deal.players[seat].hand.pile
        var card: Card? = null
        repeat(6) {
            if (card != null) return@repeat
            until { (deal.stateMachine.current as? GameStatePlay)?.player?.seatIndex == seat }
            val state = deal.stateMachine.current as GameStatePlay
            card = hand.firstOrNull { state.isValidPlay(GameEvent(EventType.Play, seat, arrayListOf(it))) }
            // Nothing to follow with a single card: the guest passes and waits for its next turn.
            if (card == null) {
                guest.socket.send("""{"event":"Pass","index":0,"next":[]}""")
                until { deal.stateMachine.current !== state }
            }
        }
        val before = hand.size
        guest.socket.send("""{"event":"Play","cards":[${card!!.id}],"index":0,"next":[]}""")
        until { deal.players[seat].hand.pile.size == before - 1 }
        assertTrue(deal.players[seat].hand.pile.none { it.id == card!!.id })
        assertEquals(seat, deal.lastPlayer)
        guest.socket.close(1000, null)
    }

    @Test
    fun droppedMatchResumesFromItsHistory() {
        startMatch()
        val room = sockets.rooms.values.single()
        until { room.history.count { it.get("event").asString == "Play" } >= 3 && (deal as MultiplayerGame).playedCards.isNotEmpty() }
        // Leaving the game closes the socket, as the quit dialog does; the server keeps the match.
        rule.runOnUiThread { MultiplayerManager.instance.setMatchListener(null); app.goBack() }
        pass(1.0)
        val before = deal
        val played = synchronized(server) { room.history.filter { it.get("event").asString == "Play" }.sumOf { it.getAsJsonArray("cards").size() } }
        tap("Quick match")
        until { app.scene.value == Scene.Game && app.overlay.value == Scene.Resume }
        tap("Resume")
        // The trick in progress shows on the table again.
        val onTable = (deal as MultiplayerGame).playedCards
        assertTrue(onTable.isNotEmpty() && onTable.all { c ->
            Game.instance.baseViewModel!!.boardCards.any { it.card.id == c.id && it.position == CardPosition.Center && it.animations.alpha.value == 1f } })
        // A new deal replayed the history: the cards played before leaving are gone from its hands (play goes on).
        assertTrue(deal !== before)
        until { deal.players.sumOf { it.hand.pile.size } <= 52 - played }
        val handled = deal.stateMachine.cursor()
        until { deal.stateMachine.cursor() > handled + 2 }
    }

    @Test
    fun secondDealBeginsWithTheExchangeByRole() {
        startMatch()
        // The local seat plays and is readied as its AFK timers would; the roles then exchange cards.
        until { deal.currentRound == 2 && deal.stateMachine.current is GameStatePlay }
        assertEquals(listOf(13, 13, 13, 13), deal.players.map { it.hand.pile.size })
        assertEquals(52, deal.players.flatMap { p -> p.hand.pile.map { it.id } }.toSet().size)
    }

    @Test
    fun endOfGameSendsTheScores() {
        home()
        me.score = 500
        startMatch()
        // The last deal of the match: when it is over the game ends and End goes to the server.
        rule.runOnUiThread { deal.currentRound = Game.instance.rule.roundCount }
        val room = sockets.rooms.values.single()
        until { room.ended }
        val points = deal.rankOf(0)
        assertNotEquals(0, points)
        assertEquals(500 + points, me.score)
        assertEquals(500 + points, app.product.value!!.score)
        // Back leaves the finished game for Online, and Back again goes Home, not into the game.
        repeat(2) { rule.runOnUiThread { app.goBack() }; pass(1.0) }
        assertEquals(Scene.Home, app.scene.value)
        rule.onNodeWithText("Profile").assertIsDisplayed()
    }
}
