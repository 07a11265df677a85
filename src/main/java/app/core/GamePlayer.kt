package app.core

/** A seat at the table, as the deal and the hands see it. */
interface GamePlayer {
    var seatIndex: Int
    var name: String
    var nameColor: String
    var score: Int
    var handScore: Int
    var isPassed: Boolean
    var hand: Hand
    var type: PlayerType
    fun onCardsPlayed(player: GamePlayer, cards: ArrayList<Card>)
    fun clearSelection()
    fun updateTimer(timeLeft: Double)
    fun sendReaction(reaction: String)
    fun changeType(newType: PlayerType)
    fun onTurnEnded()
}
