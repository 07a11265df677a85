package app.network

import ads.MultiplayerManager

/**
 * The matchmaking socket: opened on the match id that match() returned, it brings "find", "start"
 * and "resume" to the waiting room and stays open for the game's relayed actions.
 */
class PlayerStatus : GameSocket() {
    private var context: WaitingListener? = null

    /** Who follows the match now (the waiting room that started or resumed it). */
    val listener: WaitingListener?
        get() = context

    fun start(listener: WaitingListener, matchId: String) {
        context = listener
        open(matchId)
    }

    fun setContext(listener: WaitingListener?) {
        context = listener
    }

    fun stop() = close()

    override fun opened() {
        context?.onVisible()
        MultiplayerManager.instance.onMatch?.invoke(true)
    }

    override fun received(msg: HashMap<String, Any?>) {
        context?.onMessage(msg)
        MultiplayerManager.instance.onMessage?.invoke(msg)
    }

    override fun closed(cancelled: Boolean) {
        context?.onDisconnected(cancelled)
        MultiplayerManager.instance.onMatch?.invoke(false)
    }

    companion object {
        val instance = PlayerStatus()
    }
}
