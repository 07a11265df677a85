package ads

import app.network.MultiplayerSocket
import app.network.PlayerStatus

/**
 * Hands a socket's traffic to the running online game: the match listeners hear the matchmaking
 * socket (PlayerStatus), the friendly ones the private room socket (MultiplayerSocket). A match
 * listener gets the connection state, a message listener every message. Clearing a match
 * listener means the game was left, so its socket closes (the server keeps the match for resume);
 * private room games run in Multiplayer mode too, so the match listener closes either socket.
 */
class MultiplayerManager {
    var onMatch: ((Boolean) -> Unit)? = null
        private set
    var onMessage: ((HashMap<String, Any?>) -> Unit)? = null
        private set
    var onFriendlyMatch: ((Boolean) -> Unit)? = null
        private set
    var onFriendlyMessage: ((HashMap<String, Any?>) -> Unit)? = null
        private set

    fun setMatchListener(l: ((Boolean) -> Unit)?) {
        onMatch = l
        if (l == null) {
            PlayerStatus.instance.stop()
            MultiplayerSocket.instance.disconnect()
        }
    }

    fun setMessageListener(l: ((HashMap<String, Any?>) -> Unit)?) {
        onMessage = l
    }

    fun setFriendlyMatchListener(l: ((Boolean) -> Unit)?) {
        onFriendlyMatch = l
        if (l == null) MultiplayerSocket.instance.disconnect()
    }

    fun setFriendlyMessageListener(l: ((HashMap<String, Any?>) -> Unit)?) {
        onFriendlyMessage = l
    }

    companion object {
        val instance = MultiplayerManager()
    }
}
