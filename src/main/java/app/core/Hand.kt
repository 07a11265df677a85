package app.core

/** Cards of one seat: `pile` holds the cards in hand, `cards` the current selection. */
interface Hand {
    var cards: ArrayList<Card>
    var pile: ArrayList<Card>
    var owner: GamePlayer?
    var cardCountByOrder: ArrayList<Int>
    fun removeCards(cardsToRemove: ArrayList<Card>)
    fun isPlayable(card: Card, current: ArrayList<Card>): Boolean
    fun canFollow(card: Card): Boolean
}
