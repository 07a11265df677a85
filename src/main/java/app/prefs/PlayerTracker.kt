package app.prefs

import app.prefs.RankUtils.rankAfterRules
import app.prefs.RankUtils.rankWithRev
import app.core.Card
import game.Game

/// Tracks what a player may still hold
public class PlayerTracker(val playerIndex : Int)
{
    //! Number of cards left
    var cardsLeft: Int = 0
        private set
    //! Best order ending a trick played by the player of mirrored status
    private var bestLastOrder: Int = 0
        private set
    //! order increment depending on grade
    private var rankBonus : Int = 0
    //! Maximum number of cards of each order the player may hold
    var nbCardsByOrder : ArrayList<Int> = ArrayList()
        private set
    //! Vector containing the number of cards played by the player for each rank
    private val playedCards = ArrayList<Int>()
    //! Status of the player
    private var playerStatus : SocialRank = SocialRank.Undefined
    //! last trick
    private var lastTrick : ArrayList<Card> = ArrayList()

    //! Record cards played by the player
    /*! \brief remove cards from the tracker's count
        \param cards vector of cards played
    */
    fun playCards(cards: ArrayList<Card>)
    {
        for(c in cards) {
            // playedCards is indexed by order, so setupHand must have sized it before any play is
            // recorded.
            ++playedCards[c.order]
        }
        cardsLeft -= cards.size
    }

    //! Probability of beating a trick
    /*!
     \param trick  trick to beat
     \param isLast  whether we arrive last
     \param remainingCards number of remaining cards of each order
     \return a double : probability to beat trick
     */
    fun trickWinProbability(trick : ArrayList<Card>, isLast :Boolean, remainingCards : ArrayList<Int>): Double
    {
        val rule = Game.instance.rule
        //On Arrive dernier
        //Si on a tous les cartes qui peuvent le battre et que c'est pas un spécial
        var oneToBeat = false
        var canBeat = false
        // Jokers are added to the count of each order when checking whether enough cards exist to
        // match the trick size.
        val jokerCount = nbCardsByOrder[13]
        val deal = Game.instance.deal
        val rev = deal.isRevolution
        // Scanning runs in mirrored order space, and each index is mapped back with rankWithRev
        // before reading the counts.
        val cardStart = rankAfterRules(rankWithRev(trick.last().order, rev))
        for(i in cardStart until 13)
        {
            if(nbCardsByOrder[rankWithRev(i, rev)] + jokerCount >= trick.size)
            {
                oneToBeat = true
                if( i < 12 || (rule as GameRules).isTwoEqualization )
                {
                    //And no one has one  special that can beat it
                    for(j in cardStart until 13)
                    {
                        // Any other player able to match with the same orders cancels the sure
                        // beat.
                        if( (remainingCards[rankWithRev(j, rev)] + remainingCards[13]) >= trick.size )
                        {
                            oneToBeat = false
                            break
                        }
                    }
                }
                canBeat = true
            }
        }
        if(isLast && canBeat || oneToBeat)
        {
            //If we have the last card
            return when (cardsLeft)
            {
                1 -> 1.0
                2 -> 0.8
                3 -> 0.5
                4 -> 0.2
                else -> 0.0
            }
        }
        // A matching set that is also the whole hand ends it, so this is a certain win.
        if(canBeat && cardsLeft == trick.size)
        {
            return 1.0
        }
        return 0.0
    }

    //! Set up a new hand
    /*
     \param myCards number of cards of each order in our hand
     \param remainingCards number of remaining cards of each order
     */
    fun setupHand(myCards : ArrayList<Int>, remainingCards: ArrayList<Int>)
    {
        val rule = Game.instance.rule as GameRules
        // With more than five players the grades reach one step further, so President gets 3
        // instead of 2. Concierge and Minister are unaffected.
        val gradeBonus = if(rule.playerCount > 5) 1 else 0
        when(playerStatus)
        {
            SocialRank.Scum -> rankBonus = -2 - gradeBonus
            SocialRank.ViceScum -> rankBonus = -1 - gradeBonus
            SocialRank.President -> rankBonus =  2 + gradeBonus
            SocialRank.VicePresident -> rankBonus = 1 + gradeBonus
            SocialRank.Concierge -> rankBonus = -1
            SocialRank.Minister -> rankBonus = 1
            else -> rankBonus = 0
        }
        for(i in myCards.indices)
        {
            // Cards of this order not in our hand cap what this player may hold, so 4 remaining
            // with 1 ours gives 3. Values are appended, so both lists must be emptied first.
            nbCardsByOrder.add(remainingCards[i] - myCards[i]);
            playedCards.add(0);
        }
    }


    //! Set up things after cards have been played
    /*!
     \param lastPlayer Player who played the last cards
     \param lastCards The last cards played
     */
    fun onTrickPlayed(lastPlayer: GamePlayer, lastCards: ArrayList<Card>)
    {
        // An empty play changes nothing.
        val endTrickCard = lastCards.lastOrNull()?.order ?: return
        for(c in lastCards)
        {
            // Counts stop at zero and never go negative.
            if(nbCardsByOrder[c.order] > 0)
            {
                --nbCardsByOrder[c.order]
            }
            else {
                nbCardsByOrder[c.order] = 0
            }
        }
        // Both statuses sit the same ordinal distance from Secretary, one on each side.
        if(lastPlayer.role.ordinal - SocialRank.Secretary.ordinal == SocialRank.Secretary.ordinal - playerStatus.ordinal)
        {
            if(endTrickCard > bestLastOrder)
            {
                bestLastOrder = endTrickCard
            }
        }

        // Only this player's own plays lower cardsLeft.
        if(lastPlayer.seatIndex == this.playerIndex)
        {
            playCards(lastCards)
        }
    }

    //! Probability of having a card that can beat
    /*!
     \param order Order of the card to beat
     \param number Number of cards to beat
     \return probability of beating the deck with a card or combination
    */
    fun beatProbability(order: Int, number : Int): Double
    {
        var p = 0.0
        val deal = Game.instance.deal
        val rev = deal.isRevolution
        val cardStart = rankAfterRules(rankWithRev(order, rev))
        val jokerCount = nbCardsByOrder[13]
        for(i in cardStart until 13)
        {
            if(nbCardsByOrder[rankWithRev(i, rev)] + jokerCount >= number)
            {
                // Integer division comes first: 3 cards against a pair gives 1, which with 4
                // players becomes 1/3.
                var pOne = (nbCardsByOrder[rankWithRev(i, rev)] / number).toDouble() / (Game.instance.deal.playerCount - 1)
                if(playedCards[rankWithRev(i, rev)] > 0)
                {
                    //Assume one opponant has this card, 1/2 chance
                    pOne *= 0.5
                }
                if(pOne > 1.0)
                {
                    pOne = 1.0
                }
                // Chances are combined as independent events: 0.5 then 0.5 gives 0.75.
                p += (1 - p ) * pOne
                if(p >= 1.0)
                {
                    return 1.0
                }
            }
        }
        return p
    }

    fun setLastTrick(trick: ArrayList<Card>) {
        // This keeps the caller's list itself, so the clear() in reset empties that list too.
        lastTrick = trick;
    }

    fun reset(nbCards: Int, playerStatus: SocialRank, myCards: ArrayList<Int>, remainingCards: ArrayList<Int>) {
        cardsLeft = nbCards;
        this.playerStatus = playerStatus;
        playedCards.clear();
        nbCardsByOrder.clear();
        lastTrick.clear()
        // setupHand appends, so the lists are cleared before it runs.
        setupHand(myCards, remainingCards) //Setup hand sets it up for this player, given the cards LEFT
    }
}
