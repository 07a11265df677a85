// Stand-in for the game server's WebSocket side (not part of this project): matchmaking tables
// ("find" with a timer, filled with AI seats, then "start"), private rooms (join requests answered
// by the host, "Fill", "disconnect"), the in-game actions relayed to the rest of the table with the
// sender's id and kept as history for "resume", and "End" applying the scores. Served at /ws/<match id>.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.random.Random
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class SocketSide(private val server: StandInServer) : Dispatcher() {
    /** Seconds a matchmaking table waits for players (the "find" timer) before AI fills it. */
    var timer = 3

    class Seat(val json: MutableMap<String, Any?>, var socket: WebSocket?) {
        val id get() = json["id"] as String
        val isAi get() = json["ia"] == true
    }

    /** A table: a private room, or a matchmaking table that several matches may share. */
    class Room(val id: String, val match: StandInServer.Match) {
        val seats = ArrayList<Seat>()
        var started = false
        var ended = false
        var seed = 0L
        var master = match.master
        val history = ArrayList<JsonObject>()
    }

    // Match id -> its table.
    val rooms = HashMap<String, Room>()
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stand-in-fill").apply { isDaemon = true } }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(server) {
        val id = request.requestUrl!!.encodedPath.removePrefix("/ws/")
        val account = server.accountOf(request) ?: return MockResponse().setResponseCode(401)
        val match = server.matches[id] ?: return MockResponse().setResponseCode(404)
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(server) { connect(id, match, account, webSocket) }
            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(server) { receive(id, account.id, text) }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = webSocket.close(1000, null).let { }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = synchronized(server) { leave(id, account.id, webSocket) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = synchronized(server) { leave(id, account.id, webSocket) }
        })
    }

    private fun connect(matchId: String, match: StandInServer.Match, account: StandInServer.Account, ws: WebSocket) {
        val room = rooms.getOrPut(matchId) {
            // A matchmaking match sits down at an open table of the same tournament when there is one.
            rooms.values.firstOrNull { !it.match.isPrivate && !match.isPrivate && !it.started && it.match.tournamentId == match.tournamentId && it.seats.size < it.match.slots }
                ?: Room(matchId, match)
        }
        val seat = room.seats.firstOrNull { it.id == account.id }
        if (room.started) {
            if (seat == null || room.ended) return ws.close(4004, "No running game").let { }
            seat.socket = ws
            if (room.seats.none { it.id == room.master && it.socket != null && it !== seat }) room.master = seat.id
            send(ws, startMessage(room, "resume") + ("history" to room.history))
            return
        }
        if (seat != null) seat.socket = ws
        else room.seats.add(Seat(account.json().apply { remove("tournament_result"); put("is_waiting", room.match.isPrivate && account.id != room.match.master) }, ws))
        sendFind(room)
        if (!room.match.isPrivate && room.seats.size == 1) scheduler.schedule({ synchronized(server) { if (!room.started) fill(room) } }, timer.toLong(), TimeUnit.SECONDS)
    }

    private fun receive(matchId: String, playerId: String, text: String) {
        val room = rooms[matchId] ?: return
        val seat = room.seats.firstOrNull { it.id == playerId } ?: return
        val msg = JsonParser.parseString(text).asJsonObject
        when (msg.get("event")?.asString) {
            "Join" -> if (playerId == room.match.master && !room.started) {
                val asker = room.seats.firstOrNull { it.id == msg.get("player_id")?.asString } ?: return
                val allowed = msg.get("is_allowed")?.asBoolean == true
                asker.socket?.let { send(it, mapOf("event" to "join", "is_allowed" to allowed)) }
                if (allowed) {
                    asker.json["is_waiting"] = false
                    room.match.players.add(asker.id)
                } else {
                    room.seats.remove(asker)
                    asker.socket?.close(1000, "Refused")
                }
                sendFind(room)
            }
            "Fill" -> if (playerId == room.master && !room.started) {
                // Requests not answered yet are refused.
                for (s in room.seats.filter { it.json["is_waiting"] == true }) {
                    room.seats.remove(s)
                    s.socket?.let { send(it, mapOf("event" to "join", "is_allowed" to false)); it.close(1000, "Refused") }
                }
                fill(room)
            }
            "End" -> if (!room.ended) {
                room.ended = true
                val tournament = server.tournaments.firstOrNull { it.id == room.match.tournamentId }
                for (e in msg.getAsJsonArray("scores") ?: return) {
                    val s = e.asJsonObject
                    val id = s.get("player_id").asString
                    val account = server.accounts[id] ?: continue
                    account.score = max(0, account.score + s.get("score").asInt)
                    tournament?.entries?.get(id)?.let { it.score += s.get("tournament_score").asInt; it.gameCount++ }
                }
                server.matches.remove(room.match.id)
            }
            else -> if (room.started) {
                msg.addProperty("player", seat.id)
                room.history.add(msg)
                for (s in room.seats) if (s !== seat) s.socket?.send(msg.toString())
            }
        }
    }

    private fun leave(matchId: String, playerId: String, ws: WebSocket) {
        val room = rooms[matchId] ?: return
        val seat = room.seats.firstOrNull { it.id == playerId && it.socket === ws } ?: return
        seat.socket = null
        if (!room.started) {
            room.seats.remove(seat)
            room.match.players.remove(playerId)
        }
        val humans = room.seats.filter { !it.isAi && it.socket != null }
        if (humans.isEmpty() && !room.started) {
            rooms.values.removeAll { it === room }
            server.matches.remove(room.match.id)
            return
        }
        val msg = mutableMapOf<String, Any?>("event" to "disconnect", "player" to playerId)
        // The master's part (the AI seats) goes to another connected player.
        if (playerId == room.master && humans.isNotEmpty()) {
            room.master = humans.first().id
            msg["master"] = room.master
        }
        for (s in humans) send(s.socket!!, msg)
    }

    private fun fill(room: Room) {
        var n = 1
        while (room.seats.size < room.match.slots) {
            val ai = StandInServer.Account(server.newId(), "Bot ${n++}", "FR").apply { ai = true; score = 500 }
            room.seats.add(Seat(ai.json(), null))
        }
        room.seed = Random.nextLong(1, 1L shl 40)
        room.started = true
        if (room.seats.none { it.id == room.master && it.socket != null }) room.master = room.seats.first { !it.isAi }.id
        val start = startMessage(room, "start")
        for (s in room.seats) s.socket?.let { send(it, start) }
    }

    private fun startMessage(room: Room, event: String): Map<String, Any?> =
        mapOf("event" to event, "players" to room.seats.map { it.json }, "seed" to room.seed, "master" to room.master, "id" to room.id)

    private fun sendFind(room: Room) {
        val find = mapOf("event" to "find", "players" to room.seats.map { it.json }, "timer" to timer)
        for (s in room.seats) s.socket?.let { send(it, find) }
    }

    private fun send(ws: WebSocket, msg: Map<String, Any?>) {
        ws.send(server.gson.toJson(msg))
    }
}
