// Stand-in for the game's server, which is not part of this project: a plain REST server on
// 127.0.0.1 (OkHttp's MockWebServer) that serves every call of app.network.ApiService from
// in-memory state. The WebSocket side (matchmaking and rooms) is plugged in through [sockets].
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInServer {
    class Account(val id: String, var username: String, var countryCode: String) {
        var score = 0
        var picture = "avatar_1"
        var coins = 100
        var userColor = "#FFFFFF"
        val items = ArrayList<String>()
        // Delivered once with the next player fetch (the results overlay), then cleared.
        val tournamentResults = ArrayList<Map<String, Any?>>()
        var email: String? = null
        var password: String? = null
        var isWaiting = false
        var ai = false
        var accessToken = ""
        var refreshToken = ""

        fun json(tokens: Boolean = false): MutableMap<String, Any?> = linkedMapOf(
            "id" to id, "username" to username, "country_code" to countryCode, "score" to score,
            "picture" to picture, "coins" to coins, "user_color" to userColor, "items" to items,
            "tournament_result" to tournamentResults.toList(), "email" to email, "is_waiting" to isWaiting,
            "ia" to ai, "event" to mapOf("type" to "", "note" to emptyMap<String, String>()),
            "access_token" to if (tokens) accessToken else "", "refresh_token" to if (tokens) refreshToken else ""
        )
    }

    /** A running tournament; entries hold each registered player's score and game count. */
    class Tournament(val id: String, val price: Int, val reward: Int, val maxGameCount: Int, val startAt: Int, val endAt: Int) {
        class Entry(var score: Int = 0, var gameCount: Int = 0)
        val entries = LinkedHashMap<String, Entry>()
    }

    /** A match or private room handed out by `match`: the socket side opens it as /ws/<id>. */
    class Match(val id: String, val master: String, val level: Int?, val title: String?, val tournamentId: String?, val isPrivate: Boolean, val slots: Int) {
        val players = ArrayList<String>()
    }

    val gson = Gson()
    val accounts = LinkedHashMap<String, Account>()
    val tournaments = ArrayList<Tournament>()
    val matches = LinkedHashMap<String, Match>()
    /** Handles the requests under /ws/ (WebSocket upgrades); set by the socket side. */
    var sockets: Dispatcher? = SocketSide(this)
    /** Names containing one of these words are refused: the name stays as it was. */
    val rejectedWords = listOf("admin", "idiot", "moderator")

    private val server = MockWebServer()

    init {
        // Other players, so that the ranking has pages.
        for (i in 1..45) {
            val a = Account(newId(), "Player $i", listOf("FR", "US", "DE", "ES", "BR")[i % 5])
            a.score = 1000 - i * 20
            accounts[a.id] = a
        }
        val now = (System.currentTimeMillis() / 1000).toInt()
        tournaments.add(Tournament("t1", 50, 1000, 10, now - 3600, now + 3 * 86400))
    }

    companion object {
        // NetworkService builds its client once per JVM (sandbox), so every server started here listens on the same
        // port: a test's new server (fresh state) is reached at the URL the app already holds.
        private val port by lazy { java.net.ServerSocket(0).use { it.localPort } }
    }

    /** Starts on 127.0.0.1 and returns the base URL (ending in "/") for `app.server.url`. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl?.encodedPath?.startsWith("/ws/") == true) sockets?.dispatch(request) ?: MockResponse().setResponseCode(404)
                else synchronized(this@StandInServer) { serve(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    /** The account whose access token the request carries (also used by the socket side). */
    fun accountOf(request: RecordedRequest): Account? {
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ") ?: return null
        return accounts.values.firstOrNull { it.accessToken == token }
    }

    /** Makes every access token stale, so the next call gets a 401 and refreshes. */
    @Synchronized
    fun expireAccessTokens() = accounts.values.forEach { if (it.accessToken.isNotEmpty()) it.accessToken = newId() }

    fun newId(): String = UUID.randomUUID().toString()

    private fun ok(body: Any?) = MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(status: Int, code: String, message: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
            .setBody(gson.toJson(mapOf("value" to mapOf("code" to code, "message" to message))))

    private fun issueTokens(a: Account) {
        a.accessToken = newId()
        a.refreshToken = newId()
    }

    private fun serve(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, "BAD_REQUEST", "No URL")
        val path = url.encodedPath.trimEnd('/')
        val body = request.body.readUtf8().let { if (it.isBlank()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
        fun str(key: String) = body.get(key)?.takeUnless { it.isJsonNull }?.asString
        val size = url.queryParameter("size")?.toIntOrNull() ?: 20
        val after = url.queryParameter("player_id")

        when ("${request.method} $path") {
            "POST /auth/register" -> {
                val a = Account(newId(), str("username").orEmpty().take(15), str("country_code").orEmpty())
                issueTokens(a)
                accounts[a.id] = a
                return ok(mapOf("refresh_token" to a.refreshToken, "access_token" to a.accessToken))
            }
            "POST /auth/refresh" -> {
                val a = accounts.values.firstOrNull { it.refreshToken.isNotEmpty() && it.refreshToken == str("refresh_token") }
                    ?: return error(401, "INVALID_TOKEN", "Unknown refresh token")
                issueTokens(a)
                return ok(mapOf("refresh_token" to a.refreshToken, "access_token" to a.accessToken))
            }
        }

        val me = accountOf(request) ?: return error(401, "UNAUTHORIZED", "Not signed in")
        val tournamentPath = Regex("/tournament/(?:([^/]+)/register|rank)").matchEntire(path)
        if (tournamentPath != null) {
            val tid = tournamentPath.groupValues[1].ifEmpty { url.queryParameter("tournament_id") }
            val t = tournaments.firstOrNull { it.id == tid } ?: return error(404, "NOT_FOUND", "No such tournament")
            if (path.endsWith("/register")) {
                if (me.id !in t.entries) {
                    if (me.coins < t.price) return error(402, "NOT_ENOUGH_COINS", "Not enough coins")
                    me.coins -= t.price
                    t.entries[me.id] = Tournament.Entry()
                }
                return ok(tournamentJson(t, me))
            }
            val ranked = t.entries.entries.sortedByDescending { it.value.score }
            val rows = page(ranked.map { it.key }, after, size).map { id ->
                val a = accounts[id]
                val e = t.entries.getValue(id)
                mapOf("id" to id, "username" to a?.username, "score" to e.score, "picture" to a?.picture,
                    "country_code" to a?.countryCode, "game_count" to e.gameCount, "user_color" to a?.userColor)
            }
            return ok(mapOf("count" to ranked.size, "rank" to ranked.indexOfFirst { it.key == me.id } + 1, "players" to rows))
        }

        when ("${request.method} $path") {
            "GET /player" -> {
                val json = me.json()
                me.tournamentResults.clear()
                return ok(json)
            }
            "PUT /player/username" -> {
                val name = str("username").orEmpty().trim()
                if (name.isNotEmpty() && rejectedWords.none { name.contains(it, ignoreCase = true) }) me.username = name.take(15)
                return ok(me.json())
            }
            "PUT /player/picture" -> { me.picture = str("picture") ?: me.picture; return ok(me.json()) }
            "PUT /player/country_code" -> { me.countryCode = str("country_code") ?: me.countryCode; return ok(me.json()) }
            "PUT /player/user_color" -> { me.userColor = str("user_color") ?: me.userColor; return ok(me.json()) }
            "POST /player/buy" -> {
                // coins < 0 spends, coins > 0 adds (rewarded video); a named item is kept in items.
                val coins = body.get("coins")?.asInt ?: 0
                if (me.coins + coins < 0) return error(402, "NOT_ENOUGH_COINS", "Not enough coins")
                me.coins += coins
                val item = str("item").orEmpty()
                if (item.isNotEmpty() && item != "paywall" && item !in me.items) me.items.add(item)
                return ok(me.json())
            }
            "DELETE /player" -> {
                accounts.remove(me.id)
                tournaments.forEach { it.entries.remove(me.id) }
                return MockResponse().setResponseCode(204)
            }
            "POST /player/link" -> {
                val email = str("email").orEmpty()
                val password = str("password").orEmpty()
                if (email.isEmpty() || password.isEmpty()) return error(400, "INVALID", "Email and password are needed")
                val owner = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
                // A linked email logs into its account (e.g. from another device), with new tokens.
                val target = when {
                    owner == null -> me.also { it.email = email; it.password = password }
                    owner.password == password -> owner
                    else -> return error(403, "WRONG_PASSWORD", "Wrong email or password")
                }
                issueTokens(target)
                return ok(target.json(tokens = true))
            }
            "GET /rank" -> {
                val ranked = accounts.values.sortedByDescending { it.score }
                val rows = page(ranked.map { it.id }, after, size).map { accounts.getValue(it).json() }
                return ok(mapOf("count" to ranked.size, "rank" to ranked.indexOf(me) + 1, "players" to rows))
            }
            "GET /tournament" -> return ok(tournaments.map { tournamentJson(it, me) })
            "GET /games" -> return ok(matches.values.filter { it.isPrivate }.map { m ->
                mapOf("id" to m.id, "title" to m.title, "master" to m.master, "host" to m.master, "slots" to m.slots,
                    "is_private" to true, "players" to m.players.mapNotNull { accounts[it]?.json() })
            })
            "POST /match" -> {
                val m = Match(newId(), me.id, body.get("level")?.takeUnless { it.isJsonNull }?.asInt, str("title"),
                    str("tournament_id"), body.get("private")?.asBoolean ?: false, body.get("slots")?.asInt ?: 4)
                m.players.add(me.id)
                matches[m.id] = m
                return ok(mapOf("id" to m.id))
            }
        }
        return error(404, "NOT_FOUND", "No route ${request.method} $path")
    }

    /** The [size] ids that follow [after] (from the top without it). */
    private fun page(ids: List<String>, after: String?, size: Int): List<String> =
        ids.drop(if (after == null) 0 else ids.indexOf(after) + 1).take(size)

    private fun tournamentJson(t: Tournament, me: Account): Map<String, Any?> {
        val e = t.entries[me.id]
        return mapOf("id" to t.id, "game" to "president", "player_count" to t.entries.size, "start_at" to t.startAt,
            "end_at" to t.endAt, "is_registered" to (e != null), "reward" to t.reward, "max_game_count" to t.maxGameCount,
            "score" to (e?.score ?: 0), "game_count" to (e?.gameCount ?: 0), "price" to t.price)
    }
}
