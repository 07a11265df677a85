package app.core

/**
 * A playing card. `order` is its strength (app.prefs.OrderedCard sets it) and `deck` tells the
 * second deck's copies (1) from the first (0).
 */
open class Card(var suit: Suit, var rank: CardRank) {
    enum class Suit { Club, Spade, Heart, Diamond }

    enum class CardRank { Joker, One, Two, Three, Four, Five, Six, Seven, Eight, Nine, Ten, Jack, Queen, King }

    var order = 0
    var deck = 0

    // Wire id: suit index in the hundreds, rank index below (read back by Deck.cardFromCode).
    val id: Int get() = suit.ordinal * 100 + rank.ordinal

    fun shortName(): String {
        val r = when (rank) {
            CardRank.Joker -> "Joker"
            CardRank.One -> "A"
            CardRank.Jack -> "J"
            CardRank.Queen -> "Q"
            CardRank.King -> "K"
            else -> rank.ordinal.toString()
        }
        return if (rank == CardRank.Joker) r else r + "♣♠♥♦"[suit.ordinal]
    }
}
