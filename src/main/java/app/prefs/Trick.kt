/*
 * Tracks a hand of cards and decides which of them can go onto the cards already on the table.
 * organize() sorts the pile by order, drops exact duplicates and rebuilds cardCountByOrder.
 * removeCards() keeps those per-order counts in step and isPlayable() reads them, so organize()
 * must run before either. isPlayable() combines the counts with Joker rules and the deal's
 * revolution and same-rank state. canFollow() decides whether another card may join the set being
 * built in cards.
 */
package app.prefs

import app.core.Card
import app.core.Card.CardRank
import app.core.Card.Suit
import app.core.Hand
import app.core.GamePlayer
import game.Game

class Trick : Hand {
    override var cards: ArrayList<Card> = ArrayList()
    override var owner: GamePlayer? = null
    override var pile: ArrayList<Card> = ArrayList()
    override var cardCountByOrder: ArrayList<Int> = ArrayList()
    /**
     * When positive, canFollow accepts cards only while cards holds fewer than this many.
     */
    var pendingCount: Int = 0

    /**
     * Each target removes at most one pile card, matched by suit, rank and deck. The break ends
     * the withIndex iteration right after removeAt, so iteration never continues over the changed
     * list. A target with no match leaves the pile and the counts unchanged.
     */
    override fun removeCards(cardsToRemove: ArrayList<Card>) {
        for (currentTarget in cardsToRemove) {
            for ((index, card) in pile.withIndex()) {
                if (currentTarget.suit == card.suit && currentTarget.rank == card.rank && currentTarget.deck == card.deck) {
                    pile.removeAt(index)
                    cardCountByOrder[currentTarget.order] -= 1
                    break
                }
            }
        }
    }

    /**
     * Any card is playable on an empty table. Otherwise a non-Joker needs enough cards of its
     * order, plus Jokers, to match the size of the set on the table. For example, with two cards
     * on the table, one card of that order and one Joker give 1 + 1 = 2, which is enough.
     */
    override fun isPlayable(card: Card, current: ArrayList<Card>): Boolean {
        val currentSize = current.size
        if (currentSize == 0) {
            return true
        } else {
            val existingSlotMaxOrder = current.last().order
            if (card.rank != CardRank.Joker
                && cardCountByOrder[card.order] +
                cardCountByOrder[(OrderedCard(Suit.Spade, CardRank.Joker)).order] < currentSize) {
                return false
            }
            if (card.rank == CardRank.Joker && cardCountByOrder[card.order] < currentSize) {
                // A Joker without enough Jokers to fill the set alone is playable only if some
                // non-Joker in the pile is playable. That inner call never reaches this branch, so
                // the recursion goes only one level deep.
                if (pile.none { it.rank != CardRank.Joker && isPlayable(it, current) }) return false
            }
            val rule = Game.instance.rule
            if (Game.instance.deal.isSameRankPending
                && card.rank != current[0].rank && card.rank != CardRank.Joker) return false

            // When isRevolution is false the card must be higher in order than the last card;
            // otherwise it must be lower. Equal order is allowed only with isLastCardEqualization.
            if (!Game.instance.deal.isRevolution) {
                // Without two-equalization, a Two on the table blocks every card except a Joker,
                // and a Joker gets through only when isJokerBeatAll is set.
                if (current.last().rank == CardRank.Two
                        && !rule.isTwoEqualization
                        && (card.rank != CardRank.Joker || !rule.isJokerBeatAll)) {
                    return false
                }

                if (current.last().rank == CardRank.Joker && !rule.isJokerEqualization) {
                    return false
                }

                if (card.order > existingSlotMaxOrder ||
                    (card.order == existingSlotMaxOrder && rule.isLastCardEqualization)) {
                    return true
                }
            } else {
                // In revolution, a Three blocks the way a Two does otherwise, governed by the same
                // isTwoEqualization flag.
                if (current.last().rank == CardRank.Three
                        && !rule.isTwoEqualization
                        && (card.rank != CardRank.Joker || !rule.isJokerBeatAll)) {
                    return false
                }

                if (current.last().rank == CardRank.Joker && !rule.isJokerEqualization) {
                    return false
                }

                if (card.order < existingSlotMaxOrder ||
                    (card.order == existingSlotMaxOrder && rule.isLastCardEqualization)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * With pendingCount 3, a card is accepted while cards holds 0, 1 or 2 entries. With no pending
     * count, the card must match the last card's order unless cards is empty or either card is a
     * Joker.
     */
    override fun canFollow(card: Card): Boolean {
        return if (pendingCount > 0)
            if (pendingCount > cards.size) true else false
        else
            if (cards.size == 0 ||
                cards.last().order == card.order ||
                cards.last().rank == CardRank.Joker ||
                card.rank == CardRank.Joker) {
                true
            } else {
                false
            }
    }

    fun organize() {
        if (this.pile.size > 1) pile.sortWith(ByOrderComparator())
        // The range is fixed before any removal, but the while condition keeps index2, and
        // therefore index1, inside the shrinking pile.
        for (index1 in 0 until this.pile.size - 1) {
            var index2 = index1 + 1
            while (index2 < this.pile.size) {
                if (this.pile[index1].suit == this.pile[index2].suit &&
                    this.pile[index1].rank == this.pile[index2].rank &&
                    this.pile[index1].deck == this.pile[index2].deck) {
                    this.pile.removeAt(index2)
                } else {
                    index2++
                }
            }
        }

        // Builds one slot for each index from 0 up to the number of CardRank values. Cards whose
        // order falls outside that range are not counted.
        this.cardCountByOrder = ArrayList()
        for (index in 0 until CardRank.values().size) {
            this.cardCountByOrder.add(this.pile.count { it.order == index })
        }
    }

    // Sorts cards by ascending order
    class ByOrderComparator : Comparator<Card> {
        override fun compare(o1: Card, o2: Card): Int = compareValues(o1.order, o2.order)
    }
}
