package app.network

/**
 * Receives the matchmaking socket ([PlayerStatus]).
 */
interface WaitingListener {
    /** The socket is open: the server sees this player. */
    fun onVisible()

    /** The socket closed; cancelled is true when the server ended it normally. */
    fun onDisconnected(cancelled: Boolean)

    fun onMessage(msg: HashMap<String, Any?>)
}
