/*
 * Builds a suit-major list of OrderedCard, one per suit and rank, and serves it as a DeckSource:
 * decoding card codes, returning the deck with unwanted jokers removed, and dealing random hands.
 * Jokers are removed by index into that fixed layout, so getDeck and deal both depend on the order
 * of init. deal copies the list, adds a second deck above five players, then gives out cards one
 * at a time and organizes each hand.
 */
package app.prefs

import app.core.Card
import app.core.Card.CardRank
import app.core.Card.Suit
import app.core.DeckSource
import app.core.Hand
import game.Game

/**
 * The Deck is used to deal.
 */

class Deck : DeckSource
{
    // Suit-major layout: the card of suit s and rank r sits at index s * CardRank.values().size +
    // r.ordinal.
    private val cards: ArrayList<OrderedCard>

    init {
        cards = ArrayList()
        for (color in Suit.values()) {
            for (value in CardRank.values()) {
                cards.add(OrderedCard(color, value))
            }
        }
    }

    // The code holds the suit index in its hundreds and the rank index below
    override fun cardFromCode(code: Int): Card
    {
        // Example: code 203 gives suit index 2 and rank index 3.
        val colorIndex = code / 100
        val color = Suit.values()[colorIndex]
        val value = CardRank.values()[code - colorIndex * 100]
        return OrderedCard(color, value)
    }

    override fun getDeck(nbJokers: Int): ArrayList<Card> {
        val deck: MutableList<Card> = cards.toMutableList()
        // Jokers are removed from the highest suit down, so each removal leaves the lower indices
        // unchanged; nbJokers 2 removes the jokers of suits 3 and 2.
        if (nbJokers < 4) {
            deck.removeAt(CardRank.values().size * 3 + CardRank.Joker.ordinal)
        }
        if (nbJokers < 3) {
            deck.removeAt(CardRank.values().size * 2 + CardRank.Joker.ordinal)
        }
        if (nbJokers < 2) {
            deck.removeAt(CardRank.values().size + CardRank.Joker.ordinal)
        }
        if (nbJokers < 1) {
            deck.removeAt(CardRank.Joker.ordinal)
        }
        return deck as ArrayList<Card>
    }

    override fun deal(nbPlayers: Int, dealer: Int, nbJokers: Int): ArrayList<Hand> {
        var hand = dealer
        var deck: MutableList<Card> = cards.toMutableList()

        if (nbPlayers > 5) {
            // A second deck is added
            val cardsTemp = Deck().cards
            // Each new Deck has its own cards, so tagging them deck 1 marks only the added copies.
            cardsTemp.forEach { e -> e.deck = 1 }
            deck.addAll(cardsTemp)
            deck.removeAt((CardRank.King.ordinal + 1) * 4 + CardRank.values().size * 3 + CardRank.Joker.ordinal)
            deck.removeAt((CardRank.King.ordinal + 1) * 4 + CardRank.values().size * 2 + CardRank.Joker.ordinal)
            deck.removeAt((CardRank.King.ordinal + 1) * 4 + CardRank.values().size + CardRank.Joker.ordinal)
            deck.removeAt((CardRank.King.ordinal + 1) * 4 + CardRank.Joker.ordinal)
        }
        if (nbJokers < 4) {
            deck.removeAt(CardRank.values().size * 3 + CardRank.Joker.ordinal)
        }
        if (nbJokers < 3) {
            deck.removeAt(CardRank.values().size * 2 + CardRank.Joker.ordinal)
        }
        if (nbJokers < 2) {
            deck.removeAt(CardRank.values().size + CardRank.Joker.ordinal)
        }
        if (nbJokers < 1) {
            deck.removeAt(CardRank.Joker.ordinal)
        }

        val game = Game.instance
        val hands = ArrayList<Hand>(nbPlayers)
        for (i in 0 until nbPlayers) {
            hands.add(Trick())
        }

        var q : Int
        for(i in deck.size downTo 1)
        {
            // Advancing before each card gives the first card to the player after the dealer; when
            // the count doesn't divide evenly, the players closest after the dealer get one card
            // more.
            hand = (hand + 1) % nbPlayers
            // q indexes the i cards still left, and the drawn card is removed, so no card is dealt
            // twice.
            q = game.randomInt(i)
            hands[hand].pile.add(deck[q])
            deck.removeAt(q)
        }
        hands.forEach { e -> (e as Trick).organize() }
        return hands
    }
}
