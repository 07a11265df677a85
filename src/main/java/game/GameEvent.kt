package game

import app.core.Card

enum class EventType { Play, Pass, PlayDone, Ready, DealReady, Swap, CardSent, ExchangeAnimDone }

/** What a deal's sub-step waits for. */
enum class DealState { None, PlayerReady, SendCards, ReceivedCards }

/**
 * An action of one seat. senderId is 0 for events made on this device and the sender's number for
 * events relayed from the room; index is the server's event index when one was given.
 */
class GameEvent(
    val type: EventType,
    val playerIndex: Int = 0,
    val cards: ArrayList<Card> = ArrayList(),
    var senderId: Int = 0,
    var index: Int? = null
) {
    fun describe(): String = "$type seat $playerIndex" + cards.joinToString("") { " - " + it.shortName() }
}
