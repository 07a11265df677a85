/*
 * Extends Card with an order used to rank cards in play: Joker is 13, Two is 12, One is 11, and
 * every other rank is its ordinal minus three.
 */
package app.prefs

import app.core.Card
import app.core.Card.CardRank
import app.core.Card.Suit

class OrderedCard : Card
{
    constructor(color: Suit, value: CardRank) : super(color, value)
    {
        order = orderOf(value)
    }

    companion object
    {
    //! Order of a card

        /*!
             \param value Rank of the card
             \return The magnitude order of the card
        */
        fun orderOf(value : CardRank) : Int
        {
            return when(value)
            {
                CardRank.Joker -> 13
                CardRank.Two -> 12
                CardRank.One -> 11
                else -> value.ordinal - 3
            }
        }
    }

    // Inverse of orderOf: order 5 maps back to ordinal 8, and the suit stays Club whatever the
    // order.
    constructor(order: Int) : this(Suit.Club, CardRank.Joker)
    {
        this.order = order
        when(order)
        {
            11 -> rank = CardRank.One
            12 -> rank = CardRank.Two
            13 -> rank = CardRank.Joker
            else -> rank = CardRank.values()[order + 3]
        }
    }
}
