/*
 * Chooses and plays a card combination for one computer-controlled seat in a climbing card game.
 * Per-opponent trackers and remainingCards (per-order counts of cards held by the other seats) are
 * kept current by recordGivenCards, recordTakenCards, onTrickPlayed and updateOpponentCounts.
 * updateOpponentCounts has to run before any scoring, because evaluateTrickScore indexes
 * remainingCards across all 14 orders. playTurn uses mode to pick either a greedy walk of the hand
 * or a scored search. The scored search builds candidate plays, scores each with scoreTrick and
 * dispatches the top one to the deal as a Play or Pass event.
 */
package app.prefs

import ads.Analytics
import app.core.Card
import app.core.Card.CardRank
import app.core.Hand
import game.EventType
import game.Game
import game.GameEvent

class AiStrategy(private val player: GamePlayer) {
    /**
     * One tracker per other seat, stored in seat order starting just after this player.
     */
    private val opponents = ArrayList<PlayerTracker>()
    private val remainingCards = ArrayList<Int>()  // cards of each order held by the other players.
    /**
     * Compared against a random integer in 0..100 in findBestPlay and chooseStrategy, so higher
     * values make the scored path more likely.
     */
    private var mode: Int                          // 100 means best score. 0 plays smallest.

    init {
        // create opponents.
        var i = (player.seatIndex + 1) % player.numPlayers
        while (i != player.seatIndex) {
            opponents.add(PlayerTracker(i))
            i = (i + 1) % player.numPlayers
        }
        // Starts at the game's aiLevel; setMode can replace it later.
        this.mode = Game.instance.aiLevel
    }

    fun setMode(newMode: Int) {
        this.mode = newMode
    }

    // Records cards given to an opponent.
    fun recordGivenCards(cards: ArrayList<Card>, to: GamePlayer) {
        opponents.forEach {
            if (it.playerIndex == to.seatIndex) {
                // Only the receiving opponent's tracker gets the added per-order counts and the
                // given cards as its last trick.
                cards.forEach { card -> it.nbCardsByOrder[card.order] += 1 }
                it.setLastTrick(cards)
            }
        }
    }

    // Records cards taken from a player.
    fun recordTakenCards(cards: ArrayList<Card>, from: GamePlayer) {
        opponents.forEach {
            cards.forEach { card ->
                it.nbCardsByOrder[card.order] -= 1

                // A player above Secretary keeps no cards higher than the ones given.
                if (it.playerIndex == from.seatIndex) {
                    val role = from.role
                    // For roles ranked above Secretary, the giver's tracker has all orders above
                    // each taken card zeroed; taking an order-9 card clears orders 10 through 13.
                    if (role.ordinal > SocialRank.Secretary.ordinal) {
                        for (ordr in (card.order + 1) until 14) {
                            it.nbCardsByOrder[ordr] = 0
                        }
                    }
                }

            }
        }
    }

    // Scores the hand that is left after playing the trick.
    fun evaluateTrickScore(trick: ArrayList<Card>, number: Int, yourTurn: Boolean): Double {
        // arr becomes our own per-order counts minus the trick, i.e. the hand that would be left
        // after playing it.
        val arr = ArrayList<Int>()
        val rev = (Game.instance.deal as MultiplayerGame).isRevolution
        var value = 0.0

        // Passing is penalized unless the last player has a lower score.
        if (trick.size == 0) value = if (Game.instance.deal.players[Game.instance.deal.lastPlayer].score >= player.score) 0.0 - 1000 else 0.0

        arr.addAll(player.hand.cardCountByOrder)

        // REMOVE this trick
        val lastCardIn = if (trick.size > 0) trick.last().order else -1
        trick.forEach { arr[it.order] -= 1 }

        if (Game.instance.rule.isLastTwo) {
            val card2count = arr[OrderedCard.orderOf(CardRank.Two)]

            // Under isLastTwo, a play is rejected when it ends the hand with a two in a
            // multi-card play, or when twos would make up every card left. With 5 cards, a 3-card
            // play and two twos, 2 >= 2 rejects it.
            if (player.hand.pile.size == trick.size && trick.size > 1) {
                // playing the last cards with a two in them
                if (trick.any { it.rank == CardRank.Two }) {
                    return -1000000.0
                }
            } else if (card2count > 0 && card2count >= player.hand.pile.size - trick.size) {
                return -1000000.0
            }
        }

        // Discourage being left with one or two cards of the played rank.
        var earlyEndScore = if (lastCardIn != -1 && arr[lastCardIn] > 0 && arr[lastCardIn] < 3) {
            -(3 - arr[lastCardIn]) * 500.0
        } else {
            0.0
        }

        // Discourage downstairs play: -10 for each remaining card of a lower order, times the trick count.
        var downstairsEndScore = 0.0
        if (lastCardIn != -1) {
            // Sums the opponent cards of every rank below the played one and multiplies by number;
            // with number 2 and 3 such cards the result is -60.
            val lowerOrder = RankUtils.rankWithRev(lastCardIn, rev)

            for (order in 0 until lowerOrder) downstairsEndScore += -10.0 * (remainingCards[RankUtils.rankWithRev(order, rev)] * number)
        }

        // Index 13 holds jokers, the same slot generateCandidatePlays uses as its joker count.
        var jokerCount = arr[13]
        // Four-card plays can trigger a revolution. diff weights each remaining card by its
        // distance from order 6, so a single order-10 card left gives diff 4. That is -4000
        // outside a revolution and +4000 inside one.
        if (number == 4 && Game.instance.rule.isRevolutionEnabled) {
            var diff = 0
            for (order in 0 until 13) {
                diff += arr[order] * (order - 6)
            }
            // Order-12 cards minus order-0 cards, weighted 2000 in the same direction as diff.
            var twoDiff = arr[12] - arr[0]
            value += if (rev) diff * 1000 + twoDiff * 2000 else -(diff * 1000 + twoDiff * 2000)
        }

        var lowestBefore = 14
        var highestRev = -1
        var highestRemaining = -1
        var highestBefore = -1
        var score = 0.0
        var lowestRemaining = 14
        var playableRanks = 0.0
        var riskyRanks = 0.0
        var highCardScore = 0.0
        var fewestOpponentCards = 0
        var winChanceScore = 0.0
        var comboScore = 0.0
        var myRemainingCards = 0
        for (order in 0 until 14) {
            // r is the rank after revolution mapping; countHigher and countLower sum opponent
            // cards strictly above and below it.
            val r = RankUtils.rankWithRev(order, rev)

            var countHigher = 0
            for (i in r + 1 until 14) countHigher += remainingCards[RankUtils.rankWithRev(i, rev)]
            var countLower = 0
            for (i in 0 until r) countLower += remainingCards[RankUtils.rankWithRev(i, rev)]

            // Quadratic in opponent counts: one card with 3 opponent cards above it costs 45 here,
            // halved in the final sum.
            score = score - arr[order] * countHigher * countHigher * 5.0 + 5.0 * (arr[order] * countLower * countLower)

            // Cards nothing can beat gain 500 each; cards nothing is below lose 500, and another
            // 250 when it is not our turn.
            if (countHigher == 0) { // nothing left above these cards
                score += arr[order] * 500
            }
            if (countLower == 0) {
                score -= arr[order] * 500
                if (!yourTurn) score -= arr[order] * 250
            }

            // Our high card nominal score.
            when (r) {
                11 -> highCardScore += arr[order] * 50
                12 -> highCardScore += arr[order] * 250
                13 -> highCardScore += arr[order] * 750
            }

            if (arr[order] >= number) {
                if (r > highestBefore) {
                    highestBefore = r
                }
            }
            // Highest and lowest ranks we still hold; they stay at -1 and 14 when the hand would
            // be empty.
            if (arr[order] > 0) {
                if (r > highestRev) {
                    highestRev = r
                }
                if (r < lowestBefore) {
                    lowestBefore = r
                }
            }

            // Opponent extremes; they stay at -1 and 14 when opponents hold nothing.
            if (remainingCards[order] > 0) {
                if (r > highestRemaining) {
                    highestRemaining = r
                }
                if (r < lowestRemaining) {
                    lowestRemaining = r
                }
            }

            // For each order whose mapped rank beats the last card's and can reach number with
            // jokers, adds order times 50 minus one per opponent card above it. Order 8 with 2
            // higher opponent cards adds 398.
            if (number > 0 && r > RankUtils.rankWithRev(lastCardIn, rev) && number >= 0 && arr[order] + jokerCount >= number) {
                // if we have a combo in hand that can beat this combo.
                comboScore += order * 50
                // Substract any remaining cards of higher order that could be used against our combo.
                for (i in r + 1 until 14) {
                    comboScore -= remainingCards[RankUtils.rankWithRev(i, rev)]
                }
            }

            // fewestOpponentCards first totals all opponent cards; the tracker loop further down
            // can lower it to the smallest single hand.
            myRemainingCards += arr[order]
            fewestOpponentCards += remainingCards[order]
            if (arr[order] > 0) {
                // Chance that no opponent beats this many cards of the order. Below 0.95 the rank
                // counts as risky; the win-chance term runs from +10 at certainty down to -10 at
                // zero.
                val highestChance = probabilityCardIsHighest(order, arr[order])
                riskyRanks += if (highestChance >= 0.95) 0 else 1
                playableRanks += 1
                winChanceScore += (highestChance - 0.5) * 20
            }
        } // ranks

        // Orphan Score
        var orphanScore = (highestRev - highestRemaining) * 1000 + 0.0
        if (highestRev >= 0) {
            for (i in highestRev until 14) orphanScore -= 400.0 * remainingCards[RankUtils.rankWithRev(i, rev)]
        }
        if (highestRemaining >= 0) {
            for (i in highestRemaining until 14) orphanScore += 400.0 * arr[RankUtils.rankWithRev(i, rev)]
        }

        var lowCardScore = 0.0
        // The 13 bound skips a side that holds nothing (lowest still 14). Adds 200 per opponent
        // card below our lowest and subtracts 200 per card of ours below theirs.
        if (lowestBefore <= 13) {
            for (i in 0 until lowestBefore) lowCardScore += 200.0 * remainingCards[RankUtils.rankWithRev(i, rev)]
        }
        if (lowestRemaining <= 13) {
            for (i in 0 until lowestRemaining) lowCardScore -= 200.0 * arr[RankUtils.rankWithRev(i, rev)]
        }

        var turnScore = 0.0
        // An empty remaining hand, or at most one risky rank on our own turn, returns a value that
        // outweighs every other candidate.
        if (playableRanks == 0.0) {
            return 1000000000.0
        }
        if (riskyRanks <= 1.0 && yourTurn) {
            return 1000000000.0
        }

        if (yourTurn) turnScore = 1000.0

        // Lowers the total to the smallest cardsLeft among the trackers when that is smaller.
        opponents.forEach {
            if (it.cardsLeft < fewestOpponentCards) fewestOpponentCards = it.cardsLeft
        }

        // The card-count term rewards holding fewer cards than the opponents: 3 opponent cards
        // against 5 of ours gives -5000.
        return earlyEndScore * 1.0 + downstairsEndScore * 1.0 + score * 0.5 + highCardScore * 1.0 + winChanceScore * 20.0 +
                comboScore * 1.0 + orphanScore * 1.0 + lowCardScore * 1.0 + turnScore * 1.0 +
                (fewestOpponentCards.toDouble() - myRemainingCards) * 2500.0 * 1.0 + -300 * riskyRanks * 1.0 + value * 1.0
    }

    // Combined probability that an opponent takes the trick.
    fun estimateFirstOutProbability(trick: ArrayList<Card>): Double {
        // Accumulates 1 minus the product of each opponent's miss chance; two opponents at 0.5
        // each give 0.75.
        var outProbability = 0.0

        var currentWinner: Int
        // When we play, we become the current winner. On a pass, the last player is.
        currentWinner = if (trick.size > 0) player.seatIndex
        else (Game.instance.deal as MultiplayerGame).lastPlayer

        opponents.forEach {
            outProbability += (1 - outProbability) *
                    it.trickWinProbability(
                            trick,
                            currentWinner == it.playerIndex,
                            remainingCards
                    )
        }
        return outProbability
    }

    fun scoreTrick(trick: ArrayList<Card>): Double {
        val rules = Game.instance.rule as GameRules

        val lastCards = Game.instance.deal.playedCards
        // A pass has win probability 0, so its value comes only from tscore1 and the opponent-out
        // penalty.
        val winProba = probabilityTrickWon(rules, lastCards, trick)

        // suppose we play trick, how optimal is it to win...
        val tscore0 = if (trick.size > 0) evaluateTrickScore(trick, trick.size, true) else evaluateTrickScore(
                trick,
                lastCards.size,
                true
        )
        val tscore1 = if (trick.size > 0) evaluateTrickScore(trick, trick.size, false) else evaluateTrickScore(
                trick,
                lastCards.size,
                false
        )
        var tscore2 = estimateFirstOutProbability(if (trick.size > 0) trick else lastCards)

        // With two players left, an opponent taking the trick weighs more.
        if ((Game.instance.deal as MultiplayerGame).playersLeft == 2) {
            // With two players left, a certain opponent win becomes 10000, which dominates; a
            // chance of 0.5 or more is doubled.
            if (tscore2 == 1.0) {
                tscore2 = 10000.0
            } else if (tscore2 >= 0.5) {
                tscore2 = 2.0 * tscore2
            }
        }

        // Blends the two hand evaluations by win probability, then subtracts 10000 times the
        // losing chance times tscore2. With winProba 0.8 and tscore2 0.3, that subtracts 600.
        val value = tscore0 * winProba + (1.0 - winProba) * tscore1 - (10000 - 10000 * winProba) * tscore2

        if (DebugFlags.isDebug) println(
                "value: " + (if (trick.size > 0) trick.last().shortName() else "pass") +
                        "  number: " + trick.size + "   score = " + value +
                        " -  probaWinningTrick: " + winProba +
                        " - onePlayerFinishProba: " + tscore2
        )

        return value
    }


    // empty array of cards means no play (active that is)
    fun scoreTricks(tricks: ArrayList<ArrayList<Card>>): ArrayList<Double> {
        val scores = ArrayList<Double>() // in the same order as tricks list
        tricks.forEachIndexed { index, play ->
            scores.add(scoreTrick(play))
        }
        return scores
    }

    // Picks the first cards of the hand at random, otherwise the best scored combination of nbCards.
    fun findBestPlay(nbCards: Int): ArrayList<Card> {
        // Draws 0..100 inclusive. When the draw exceeds mode, the first nbCards of the pile are
        // returned in pile order; mode 100 never takes this path.
        val rand = (0..100).random()
        if (rand > mode) {
            val play = ArrayList<Card>()
            val length = player.hand.pile.size
            for (i in 0 until nbCards) play.add(player.hand.pile[i])
            return play
        }

        val singleCombo = ArrayList<Card>()
        val plays = ArrayList<ArrayList<Card>>()

        val length = player.hand.pile.size

        // Walks the pile from its end and builds one- and two-card combinations. The innermost
        // loop adds every third card without checking the size, so with nbCards of 3 or more each
        // triple of indices is added.
        for (i in 0 until length) {
            singleCombo.clear()
            singleCombo.add(player.hand.pile[length - 1 - i])
            if (singleCombo.size == nbCards) {
                plays.add(ArrayList(singleCombo.toList()))
            } else {
                for (j in i + 1 until length) {
                    var index = length - 1 - j
                    singleCombo.add(player.hand.pile[index])
                    if (singleCombo.size == nbCards) {
                        plays.add(ArrayList(singleCombo.toList()))
                        singleCombo.removeLast()
                    } else {
                        for (k in j + 1 until length) {
                            index = length - 1 - k
                            singleCombo.add(player.hand.pile[index])
                            plays.add(ArrayList(singleCombo.toList()))
                            singleCombo.removeLast()
                        }
                        singleCombo.removeLast()
                    }
                }
            }
        }

        // run scoring over each combination.
        var bestPlay = ArrayList<Card>()
        // Starts at -1000000, so a candidate scoring exactly that (such as a rejected isLastTwo
        // play) is never chosen; if none score higher, an empty list comes back.
        var bestScore = -1000000.0
        plays.forEach {
            val trickScore = scoreTrick(it)
            if (trickScore > bestScore) {
                bestPlay = it
                bestScore = trickScore
            }
        }
        return bestPlay
    }

    // computes the winning probability
    fun probabilityTrickWon(rules: GameRules, lastCards: ArrayList<Card>, trick: ArrayList<Card>): Double {
        // A pass never takes the trick.
        if (trick.size == 0) return 0.0

        // The last card's order stands for the whole play.
        val lowerCard = trick.last()

        // && binds tighter than ||. Order 13 always wins unless isJokerEqualization is set. Order 12 always
        // wins unless jokers are enabled.
        if (lowerCard.order == 13 && !rules.isJokerEqualization || lowerCard.order == 12 && !rules.isTwoEqualization) return 1.0

        return probabilityCardIsHighest(lowerCard.order, trick.size)
    }

    // Cards of the given order, completed with jokers.
    fun cardsOfOrder(order: Int, number: Int): ArrayList<Card> {
        val cards = ArrayList<Card>()

        // Takes cards of the order first, then jokers, and returns as soon as number is reached. A
        // short list is logged through Analytics and still returned.
        player.hand.pile.forEach {
            if (it.order == order) {
                cards.add(it)
                if (cards.size == number) return cards
            }
        }

        player.hand.pile.forEach {
            if (it.rank == CardRank.Joker) {
                cards.add(it)
                if (cards.size == number) return cards
            }
        }

        Analytics.instance.log("BUG: Get trick wrong number")

        return cards
    }

    // updates remainingCards for AI player
    fun updateOpponentCounts() {
        // Rebuilt from the actual hands of every other seat, giving exactly 14 entries indexed by
        // order.
        remainingCards.clear()

        for (order in 0 until 14) {
            var cardsOfThisOrderRemaining = 0
            for (p in Game.instance.deal.players) {
                if (p.seatIndex != player.seatIndex) {
                    cardsOfThisOrderRemaining += ((p as GamePlayer).hand as Hand).cardCountByOrder[order]
                }
            }
            remainingCards.add(cardsOfThisOrderRemaining)
        }

        opponents.forEach {
            // Each tracker is reset with that seat's hand size and role, our own counts and the
            // fresh totals.
            val needCards = Game.instance.deal.hands[it.playerIndex].pile.size
            val role = (Game.instance.deal.players[it.playerIndex] as GamePlayer).role
            it.reset(needCards, role, player.hand.cardCountByOrder, remainingCards)
        }
    }

    // scans all possible tricks from the hand
    fun generateCandidatePlays(canSeparate: Boolean, lastCards: ArrayList<Card>): ArrayList<ArrayList<Card>> {
        val candidatePlays = ArrayList<ArrayList<Card>>()

        // Jokers can pad any order except 13 itself.
        val jokerCount = player.hand.cardCountByOrder[13]

        for (order in 0 until 14) {
            if (player.hand.cardCountByOrder[order] == 0) continue

            if (lastCards.size > 0) {
                // Skips orders that cannot reach the table size even with jokers: one card plus
                // one joker against three cards is skipped.
                if (player.hand.cardCountByOrder[order] + (if (order == 13) 0 else jokerCount) < lastCards.size) continue
                if (lastCards.size < player.hand.cardCountByOrder[order] && !canSeparate) {
                    // When the order must be split and canSeparate is false, only order 13 passes
                    // before isRevolution. After it, no order is skipped here.
                    if (order < 10 && !(Game.instance.deal as MultiplayerGame).isRevolution) continue
                    if (!Game.instance.deal.isRevolution && order != 13 && order > 2) continue
                }

                if (player.hand.isPlayable(OrderedCard(order), lastCards)) candidatePlays.add(
                        cardsOfOrder(
                                order,
                                lastCards.size
                        )
                )
            } else { // no last cards.
                // When leading, every size from 1 to count plus jokers is offered; two 5s and one
                // joker give sizes 1, 2 and 3.
                val all = (player.hand as Hand).cardCountByOrder[order] + if (order == 13) 0 else jokerCount

                for (n in 1..all) {
                    candidatePlays.add(cardsOfOrder(order, n))
                }
            }
        }

        // add the pass play
        if (lastCards.size > 0)
            // The pass is offered only when following; when leading, some play is always made.
            candidatePlays.add(ArrayList()) // empty

        return candidatePlays
    }

    fun playTurn() {
        // Modes 0 and 100 are fixed strategies; anything between is decided at random each turn.
        if (mode == 0)
            playSmallest()
        else if (mode == 100)
            playBestScored()
        else {
            chooseStrategy()
        }
    }

    fun playSmallest() {
        val deal = Game.instance.deal as MultiplayerGame
        val lastCards: ArrayList<Card> = deal.playedCards
        val lastPlayerIndex = deal.lastPlayer
        var opponentFinishing = false

        opponents.forEach {
            // The last player is treated as finishing when its tracker shows fewer than 6 cards.
            if ((it.playerIndex == lastPlayerIndex) && it.cardsLeft < 6) {
                opponentFinishing = true
            }
        }

        // Under a revolution the pile is walked in reverse order.
        val possibleMoves: List<Card> = if (deal.isRevolution) player.hand.pile.reversed() else player.hand.pile
        val play = ArrayList<Card>() // empty = do a pass.

        possibleMoves.forEach {
            // Keep low cards of a rank we hold more of than needed, unless the last player is finishing.
            if (lastCards.size > 0) {
                val ourCardCount = player.hand.cardCountByOrder[it.order]

                // Keeps an order below 10 from being split to follow, unless the last player is
                // close to finishing.
                if (ourCardCount > lastCards.size && !opponentFinishing && it.order < 10)
                    return@forEach
            }

            val canFollow = player.hand.canFollow(it)
            var isValidPlay = false

            if (canFollow) isValidPlay = player.hand.isPlayable(it, lastCards)

            if (canFollow && isValidPlay) {
                // Gathers cards of one rank plus jokers. When following, it plays once the table
                // size is matched; when leading, once all cards of that order are gathered. Until
                // then return@forEach moves on to the next card.
                if (play.isEmpty() || (it.rank == play[0].rank || it.rank == CardRank.Joker)) {
                    play.add(it)

                    if (lastCards.size > 0 && play.size >= lastCards.size) {
                        deal.dispatch(GameEvent(EventType.Play, player.seatIndex, cards = play))
                        return
                    }

                    // only the ones that have the same count.
                    if (lastCards.size == 0 && (play.size == player.hand.cardCountByOrder[it.order])) {
                        deal.dispatch(GameEvent(EventType.Play, player.seatIndex, cards = play))
                        return
                    }

                    return@forEach
                }
            }
        }

        // failed to find play. we pass.
        deal.dispatch(GameEvent(EventType.Pass, player.seatIndex))
    }

    fun playBestScored() {
        val deal = Game.instance.deal as MultiplayerGame
        val lastCards: ArrayList<Card> = deal.playedCards

        if (DebugFlags.isDebug) println("-------------------------------" + player.name + "-------------------------------")
        // Separating a rank is allowed here, so no order is skipped for being split.
        var candidates: ArrayList<ArrayList<Card>> = generateCandidatePlays(true, lastCards);
        val scores = scoreTricks(candidates)
        var topPlay = pickBestTrick(candidates, scores);
        if (DebugFlags.isDebug) println("------------------------------------------------------------")

        // An empty top play is the pass candidate and is sent as a Pass event.
        if (topPlay.size == 0) deal.dispatch(GameEvent(EventType.Pass, player.seatIndex))
        else deal.dispatch(GameEvent(EventType.Play, player.seatIndex, cards = topPlay))
    }


    fun chooseStrategy() {
        val rand = mode
        // 0 => always play smallest.
        // 100 => full AI.

        //randomly choose a strategy
        val useSmallest = (0..100).random() > rand
        // With 4 or fewer cards the scored path is always used. With mode 70 the smallest path is
        // chosen only on draws 71 to 100, 30 of 101.
        if (player.hand.pile.size > 4 && useSmallest) {
            playSmallest();
        } else {
            playBestScored();
        }
    }

    fun onTrickPlayed(lastPlayer: GamePlayer, lastCards: ArrayList<Card>) {
        // store previous info from last player
        if (lastPlayer.seatIndex != player.seatIndex) {
            opponents.forEach {
                it.onTrickPlayed(lastPlayer, lastCards)
            }
            removeCardsFromRemaining(lastCards)
        }
    }

    // Probability that no opponent can beat the given cards.
    fun probabilityCardIsHighest(order: Int, number: Int): Double {
        var outProbability = 1.0
        opponents.forEach {
            // Multiplies each opponent's chance of not beating the cards; once the product reaches
            // zero, the rest are skipped.
            outProbability *= (1 - it.beatProbability(order, number)) // combined
            if (outProbability <= 0.0) return 0.0
        }
        return outProbability
    }

    fun removeCardsFromRemaining(cards: ArrayList<Card>) {
        cards.forEach {
            // Lowers the count for each played card's order by one, with no floor at zero.
            remainingCards[it.order] -= 1
        }
    }

    /**
     * Scores are matched to tricks by index, so both lists must come from scoreTricks in the same
     * order.
     */
    fun pickBestTrick(tricks: ArrayList<ArrayList<Card>>, scores: ArrayList<Double>): ArrayList<Card> {
        if (tricks.size == 0) return ArrayList()

        // Scores at or below -1000000 leave index 0 selected unless a tie at exactly -1000000 has
        // a longer play. Scores 5 and 5 with sizes 1 and 2 pick index 1.
        var topIndex = 0
        var topScore = -1000000.0
        var topLength = 0

        scores.forEachIndexed { index, score ->
            if (score > topScore) {
                topScore = score
                topIndex = index
                topLength = tricks[index].size
            } else if (score == topScore) {
                // on equal scores, the longer play wins.
                if (tricks[index].size > topLength) {
                    topLength = tricks[index].size
                    topIndex = index
                }
            }
        }

        return tricks[topIndex]
    }
}
