package app.network

import ads.MultiplayerManager

/**
 * The matchmaking socket: opened on the match id that match() returned, it brings "find", "start"
 * and "resume" to the waiting room and stays open for the game's relayed actions.
 */
class PlayerStatus : GameSocket() {
    private var waitingListener: WaitingListener? = null

    /** Who follows the match now (the waiting room that started or resumed it). */
    val listener: WaitingListener?
        get() = waitingListener

    fun start(listener: WaitingListener, matchId: String) {
        waitingListener = listener
        open(matchId)
    }

    fun setListener(listener: WaitingListener?) {
        waitingListener = listener
    }

    fun stop() = close()

    override fun opened() {
        waitingListener?.onVisible()
        MultiplayerManager.instance.onMatch?.invoke(true)
    }

    override fun received(msg: HashMap<String, Any?>) {
        waitingListener?.onMessage(msg)
        MultiplayerManager.instance.onMessage?.invoke(msg)
    }

    override fun closed(cancelled: Boolean) {
        waitingListener?.onDisconnected(cancelled)
        MultiplayerManager.instance.onMatch?.invoke(false)
    }

    companion object {
        val instance = PlayerStatus()
    }
}
