package app.network

import ads.MultiplayerManager

/**
 * The private room socket: opened on the room id, it brings the room's players, join answers,
 * "start" / "resume" and then the game's relayed actions.
 */
class MultiplayerSocket : GameSocket() {
    private var listener: SocketListener? = null

    fun connect(listener: SocketListener, roomId: String) {
        this.listener = listener
        open(roomId)
    }

    fun setListener(l: SocketListener?) {
        listener = l
    }

    fun disconnect() = close()

    override fun opened() {
        listener?.onConnected()
        MultiplayerManager.instance.onFriendlyMatch?.invoke(true)
    }

    override fun received(msg: HashMap<String, Any?>) {
        listener?.onMessage(msg)
        MultiplayerManager.instance.onFriendlyMessage?.invoke(msg)
    }

    override fun closed(cancelled: Boolean) {
        listener?.onConnectionChanged(false)
        MultiplayerManager.instance.onFriendlyMatch?.invoke(false)
    }

    companion object {
        val instance = MultiplayerSocket()
    }
}
