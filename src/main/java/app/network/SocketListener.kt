package app.network

/**
 * Receives the private room socket ([MultiplayerSocket]).
 */
interface SocketListener {
    fun onConnected()

    fun onConnectionChanged(connected: Boolean)

    fun onMessage(message: HashMap<String, Any?>)
}
