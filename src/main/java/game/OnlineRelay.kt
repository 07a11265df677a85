package game

import ads.MultiplayerManager
import app.core.Card

/**
 * The receiving side of an online game. The room relays each action with its sender's id
 * ("player") and, for a seat the master plays, that seat's id ("ia"); each becomes the GameEvent of
 * that seat, marked as coming from the room so it is not sent again. A resume replays the history.
 */
object OnlineRelay {
    fun listen() {
        val m = MultiplayerManager.instance
        m.setMessageListener(::receive)
        m.setMatchListener(::onConnection)
        m.setFriendlyMessageListener(::receive)
        m.setFriendlyMatchListener(::onConnection)
    }

    // The game screen's OnlineIndicator shows the match socket's state.
    private fun onConnection(isConnected: Boolean) {
        Game.instance.scene?.connected?.value = isConnected
    }

    fun receive(msg: HashMap<String, Any?>) {
        val deal = Game.instance.deal
        val type = when (msg["event"]) {
            "Play" -> EventType.Play
            "Pass" -> EventType.Pass
            "Ready" -> EventType.Ready
            "Swap" -> EventType.Swap
            "disconnect" -> {
                // A player left: the server may hand the master's part (the AI seats) to another.
                (msg["master"] as? String)?.let { deal.master = it; deal.isMaster = it == deal.myself?.id }
                return
            }
            else -> return
        }
        val sender = deal.onlinePlayers.indexOfFirst { it.id == msg["player"] }
        val seat = deal.onlinePlayers.indexOfFirst { it.id == (msg["ia"] ?: msg["player"]) }
        if (seat < 0) return
        val cards = ArrayList<Card>((msg["cards"] as? List<*>).orEmpty().mapNotNull { (it as? Number)?.let { n -> Game.instance.dealer.cardFromCode(n.toInt()) } })
        deal.dispatch(GameEvent(type, deal.serverToLocal(seat), cards, (if (sender < 0) seat else sender) + 1, (msg["index"] as? Number)?.toInt()))
    }

    // The history holds every action of the match in order, this device's own ones included.
    fun replay(history: ArrayList<Any?>) {
        val deal = Game.instance.deal
        deal.isFastForward = true
        // The first deal goes on at once (no deal animation) so the history's actions apply.
        if (!deal.isDealStarted) deal.notifyDealt()
        @Suppress("UNCHECKED_CAST")
        for (h in history) (h as? HashMap<String, Any?>)?.let { receive(it) }
        deal.reset()
    }
}
