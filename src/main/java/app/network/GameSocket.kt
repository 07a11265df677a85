/*
 * Base for the app's game sockets. open connects through the shared client to the id's path, and
 * incoming JSON text is decoded to plain maps and lists. Each event then goes to the subclass
 * hooks opened, received and closed. An instance holds at most one live socket, because open first
 * closes the previous one. send adds the action name as "event" to a copy of the caller's map.
 */
package app.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * One WebSocket to `<base url>/ws/<id>` (the REST client, so the access token goes along), carrying
 * JSON messages. The callbacks run on the main thread; those of a socket already closed or
 * replaced are dropped.
 */
abstract class GameSocket {
    private var socket: WebSocket? = null
    private val main = Handler(Looper.getMainLooper())

    protected abstract fun opened()
    protected abstract fun received(msg: HashMap<String, Any?>)
    protected abstract fun closed(cancelled: Boolean)

    protected fun open(id: String) {
        close()
        val request = Request.Builder().url(NetworkService.instance.baseUrl.trimEnd('/') + "/ws/" + id).build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = post(webSocket) { opened() }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Decoding runs on OkHttp's thread, so only the finished map is handed to the main
                // thread.
                val msg = decode(text)
                post(webSocket) { received(msg) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close so the connection can finish. Code 1000 is a normal
                // closure and is reported as cancelled = true.
                webSocket.close(1000, null)
                post(webSocket) { socket = null; closed(code == 1000) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
                post(webSocket) { socket = null; closed(false) }
        })
    }

    private fun post(webSocket: WebSocket, block: () -> Unit) {
        // The identity check runs when the block executes, not when it is posted. A socket
        // replaced in between is therefore dropped too.
        main.post { if (webSocket === socket) block() }
    }

    protected fun close() {
        socket?.close(1000, null)
        // Cleared at once, so callbacks already queued for the old socket fail the identity check
        // in post.
        socket = null
    }

    fun send(action: Action, map: HashMap<String, Any?>) {
        // Works on a copy, so the caller's map never gains the event key, and any event key
        // already in it is overwritten. Nothing is sent while no socket is open.
        socket?.send(gson.toJson(HashMap(map).apply { put("event", action.name) }))
    }

    companion object {
        private val client by lazy { HttpClientProvider() }
        private val gson = Gson()

        /** Objects become HashMaps, arrays ArrayLists, whole numbers Int (Long when too big). */
        fun decode(text: String): HashMap<String, Any?> {
            // A top-level JSON array or primitive yields an empty map.
            @Suppress("UNCHECKED_CAST")
            return (value(JsonParser.parseString(text)) as? HashMap<String, Any?>) ?: HashMap()
        }

        private fun value(e: JsonElement): Any? = when {
            e.isJsonObject -> HashMap<String, Any?>().apply { for ((k, v) in e.asJsonObject.entrySet()) put(k, value(v)) }
            e.isJsonArray -> ArrayList<Any?>().apply { for (v in e.asJsonArray) add(value(v)) }
            e.isJsonNull -> null
            e.asJsonPrimitive.isBoolean -> e.asBoolean
            // Tried in order on the text: 3 becomes Int, 3000000000 Long, and 1.5 Double.
            e.asJsonPrimitive.isNumber -> e.asString.let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDouble() }
            else -> e.asString
        }
    }
}
