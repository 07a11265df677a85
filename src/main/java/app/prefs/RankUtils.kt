package app.prefs

import game.Game

object RankUtils
{
    // Lowest order able to beat the given order under the current rules
    fun rankAfterRules(rank: Int): Int
    {
        // Order 13 is the joker and 12 the two; 14 is above every order, so returning it means
        // nothing can beat the given order.
        val rule = Game.instance.rule as GameRules
        return if (rank == 13 && !rule.isJokerEqualization)
        {
            14
        }
        else if (rank == 12)
        {
            if (rule.isTwoEqualization)
            {
                12
            }
            else if (rule.isJokerBeatAll)
            {
                13
            }
            else
            {
                14
            }
        }
        else
        {
            if(rule.isLastCardEqualization)
            {
                rank
            }
            else {
                rank+1
            }
        }
    }

    // Order once the reversal is applied; jokers keep their order
    fun rankWithRev(rank: Int, rev : Boolean) : Int
    {
        // Mirrors orders 0 to 12, so 0 becomes 12 and 5 becomes 7. The joker (13) is left as is.
        return if(rev && rank != 13) 12-rank else rank
    }
}
