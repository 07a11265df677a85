package engine

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import app.core.Card
import app.core.Card.CardRank
import app.core.Card.Suit
import app.prefs.GamePlayer
import app.prefs.GameSave
import app.prefs.GameSettings
import app.prefs.OrderedCard
import app.prefs.PlayerTracker
import app.prefs.SocialRank
import app.prefs.Trick
import app.ui.AppViewModel
import app.ui2.GameViewModel
import game.DealState
import game.EventType
import game.Game
import game.GameEvent
import game.state.GameStateDeal
import game.state.GameStateFinishDeal
import game.state.GameStatePlay
import game.state.SwapState
import java.time.Duration
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The local game: played to its end with the local seat played through the calls the game screen makes
 * (GamePlayer.play / pass, cancelSwap for the exchange's Give button, onPlayerReady for Finish), save and resume,
 * and the rules the game rests on.
 */
@RunWith(RobolectricTestRunner::class)
class LocalGameTest {
    private val game get() = Game.instance
    private val deal get() = Game.instance.deal
    private val rules = GameSettings.instance
    private var scene: GameViewModel? = null

    @Before
    fun setUp() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        AppViewModel.instance = AppViewModel(ctx)
        app.settings2.GameSettings.settings.loadPreferences(ctx)
        rules.loadSettings(ctx)
        // Without a board nothing shows as playable: the local seat would pass by itself.
        app.settings2.GameSettings.settings.isAutoPlay = false
    }

    // A new local game on a new game screen; the old screen's pending steps end with it.
    private fun newGame(deals: Int = 3, resume: Boolean = false): GameViewModel {
        scene?.viewModelScope?.cancel()
        rules.roundCount = deals
        if (!resume) GameSave().clearSave()
        val s = GameViewModel()
        scene = s
        game.startLocalGame()
        return s
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun seat(i: Int) = deal.players[i] as GamePlayer
    private fun ids(p: GamePlayer) = p.hand.pile.map { it.id }.toSet()
    private fun card(rank: CardRank, suit: Suit = Suit.Club) = OrderedCard(suit, rank)
    private fun trick(vararg cards: Card) = Trick().also { it.pile.addAll(cards); it.organize() }

    // One step of the local seat as the screen plays it: the smallest playable group, else pass; the exchange's
    // Give; the Finish button between deals.
    private fun playLocalSeat() {
        val me = seat(0)
        when (val s = deal.stateMachine.current) {
            is GameStatePlay -> if (s.player === me) {
                val n = deal.playedCards.size.coerceAtLeast(1)
                val group = me.hand.pile.filter { (me.hand as Trick).isPlayable(it, deal.playedCards) }
                    .map { c -> me.hand.pile.filter { it.rank == c.rank } }.firstOrNull { it.size >= n }
                if (group == null) me.pass() else { me.hand.cards = ArrayList(group.take(n)); me.play() }
            }
            is SwapState -> (me.hand as Trick).pendingCount.takeIf { it > 0 }?.let {
                me.hand.cards = ArrayList(me.hand.pile.take(it)); me.cancelSwap()
            }
            is GameStateFinishDeal -> if (deal.state == DealState.PlayerReady) deal.onPlayerReady()
            else -> {}
        }
    }

    private fun playUntil(done: () -> Boolean) {
        var steps = 0
        while (!done() && steps++ < 20000) { playLocalSeat(); idle(500) }
        assertTrue("stuck in ${deal.stateMachine.current?.describe()} at deal ${deal.currentRound}", done())
    }

    // The deal after the first, just dealt: roles, scores and hands of every seat.
    private fun playToSecondDeal() = playUntil { deal.currentRound == 2 && deal.stateMachine.current is GameStateDeal }

    @Test
    fun localGameRunsToItsEnd() {
        val s = newGame(3)
        assertEquals(4, deal.players.size)
        assertTrue(deal.players.all { it.hand.pile.size == 13 })
        playUntil { s.showResults.value }
        assertEquals(4, deal.currentRound)
        // The title stays on the last deal.
        assertEquals(3, s.dealNumber.value)
        // Each deal ranked the four seats President, VicePresident, ViceScum and Scum, one each.
        assertEquals(3, deal.rankHistory.size)
        val roles = setOf(SocialRank.President, SocialRank.VicePresident, SocialRank.ViceScum, SocialRank.Scum)
        deal.rankHistory.forEach { assertEquals(roles, it.toSet()) }
        assertFalse(GameSave.load().hasCurrentGame)
    }

    @Test
    fun cardsAreExchangedBetweenRolesAtTheStartOfADeal() {
        newGame(3)
        playToSecondDeal()
        fun holder(role: SocialRank) = deal.players.map { it as GamePlayer }.first { it.role == role }
        val pairs = listOf(Triple(SocialRank.Scum, SocialRank.President, 2), Triple(SocialRank.ViceScum, SocialRank.VicePresident, 1))
        val dealt = deal.players.associateWith { ids(it as GamePlayer) }
        playUntil { deal.stateMachine.current is GameStatePlay }
        for ((low, high, n) in pairs) {
            val (giver, taker) = holder(low) to holder(high)
            val gave = dealt.getValue(giver) - ids(giver)
            val got = ids(giver) - dealt.getValue(giver)
            assertEquals("$low gives $n", n, gave.size)
            assertEquals("$high gives back $n", n, got.size)
            assertTrue(ids(taker).containsAll(gave) && dealt.getValue(taker).containsAll(got))
            // The lower role gives its best cards.
            assertTrue(gave.all { g -> giver.hand.pile.none { it.order > OrderedCard.orderOf(Card.CardRank.values()[g % 100]) } })
        }
        assertTrue(deal.players.all { it.hand.pile.size == 13 })
    }

    @Test
    fun aGameLeftInTheMiddleOfADealResumesWhereItStood() {
        newGame(3)
        playToSecondDeal()
        playUntil { deal.stateMachine.current is GameStatePlay && deal.players.sumOf { it.hand.pile.size } < 52 }
        val before = deal.players.map { Triple(ids(it as GamePlayer), it.score, it.role) }
        val toPlay = deal.currentIndex
        assertTrue(before.any { it.second > 0 })
        // The screen is left as its back button leaves it, and the local game started again: it goes on from there.
        AppViewModel.instance.navController = NavHostController(ApplicationProvider.getApplicationContext())
        AppViewModel.instance.scene.value = AppViewModel.Scene.Game
        AppViewModel.instance.goBack()
        newGame(3, resume = true)
        assertEquals(2, deal.currentRound)
        assertEquals(before, deal.players.map { Triple(ids(it as GamePlayer), it.score, it.role) })
        idle(1500)
        assertEquals(toPlay, (deal.stateMachine.current as GameStatePlay).player.seatIndex)
        playUntil { deal.stateMachine.current is GameStateFinishDeal }
    }

    @Test
    fun playableCardsFollowTheRuleSettings() {
        newGame()
        fun playable(c: Card, rule: () -> Unit, vararg onTable: Card, hand: Trick = trick(c)): Boolean {
            rule(); game.rule.loadFromSettings()
            return hand.isPlayable(c, arrayListOf(*onTable))
        }
        val seven = card(CardRank.Seven, Suit.Heart)
        assertTrue(playable(card(CardRank.Nine), {}, seven))
        assertFalse(playable(card(CardRank.Five), {}, seven))
        assertTrue(playable(card(CardRank.Seven), { rules.isLastCardEqualization = true }, seven))
        assertFalse(playable(card(CardRank.Seven), { rules.isLastCardEqualization = false }, seven))
        // A pair needs two cards: a single nine with a joker covers it, a single nine alone does not.
        val nine = card(CardRank.Nine)
        assertTrue(playable(nine, {}, seven, card(CardRank.Seven), hand = trick(nine, card(CardRank.Joker))))
        assertFalse(playable(nine, {}, seven, card(CardRank.Seven)))
        // A two closes the trick unless twos may be equalled, or the joker beats all.
        val two = card(CardRank.Two, Suit.Heart)
        val joker = card(CardRank.Joker)
        assertFalse(playable(card(CardRank.Two), { rules.isTwoEqualization = false; rules.isLastCardEqualization = true }, two))
        assertTrue(playable(card(CardRank.Two), { rules.isTwoEqualization = true }, two))
        assertFalse(playable(joker, { rules.isTwoEqualization = false; rules.isJokerBeatAll = false }, two))
        assertTrue(playable(joker, { rules.isJokerBeatAll = true }, two))
    }

    // The AI seats count the cards the others hold, as at the start of each deal's play.
    private fun countCards() = deal.players.forEach { (it as GamePlayer).getGameHelper()?.updateOpponentCounts() }

    // The local seat holds the given cards and plays them, but those it keeps, on an empty table.
    private fun playOnEmptyTable(vararg cards: Card, keep: Card? = null): GamePlayer {
        val me = seat(0)
        countCards()
        deal.stateMachine.setState(GameStatePlay(me))
        me.hand.pile.clear(); me.hand.pile.addAll(cards.toList() + listOfNotNull(keep)); (me.hand as Trick).organize()
        deal.dispatch(GameEvent(EventType.Play, 0, arrayListOf(*cards)))
        idle(300)
        return me
    }

    @Test
    fun fourOfAKindStartsARevolution() {
        val sevens = Suit.values().map { card(CardRank.Seven, it) }.toTypedArray()
        for (enabled in listOf(true, false)) {
            rules.isRevolutionEnabled = enabled
            newGame()
            playOnEmptyTable(*sevens, keep = card(CardRank.Four))
            assertEquals(enabled, deal.isRevolution)
        }
        // During the revolution lower cards beat higher ones.
        rules.isRevolutionEnabled = true
        newGame()
        playOnEmptyTable(*sevens, keep = card(CardRank.Four))
        assertTrue(trick(card(CardRank.Five)).isPlayable(card(CardRank.Five), arrayListOf(card(CardRank.Seven))))
        assertFalse(trick(card(CardRank.Nine)).isPlayable(card(CardRank.Nine), arrayListOf(card(CardRank.Seven))))
    }

    @Test
    fun finishingWithATwoLosesUnderTheLastTwoRule() {
        for ((lastTwo, role) in listOf(true to SocialRank.Scum, false to SocialRank.President)) {
            rules.isLastTwo = lastTwo
            newGame()
            assertEquals(role, playOnEmptyTable(card(CardRank.Two)).role)
        }
    }

    @Test
    fun fourPlayersAreRankedInTheOrderTheyGoOut() {
        newGame()
        val order = listOf(SocialRank.President, SocialRank.VicePresident, SocialRank.ViceScum, SocialRank.Scum)
        assertEquals(order, List(4) { deal.assignRank(false) })
        // A seat that lost (last two) is ranked below all others.
        newGame()
        assertEquals(listOf(SocialRank.Scum) + order.take(3), listOf(deal.assignRank(true)) + List(3) { deal.assignRank(false) })
    }

    @Test
    fun theAiMakesOnlyLegalPlays() {
        for (onTable in listOf(1, 2, 3)) for (rank in listOf(CardRank.Four, CardRank.Nine, CardRank.Queen)) {
            newGame()
            val ai = seat(1)
            val held = ai.hand.pile.size
            val table = Suit.values().take(onTable).map { card(rank, it) }
            deal.playedCards = ArrayList(table)
            deal.lastPlayer = 0
            deal.currentIndex = 1
            countCards()
            val before = ArrayList(ai.hand.pile)
            deal.stateMachine.setState(GameStatePlay(ai))
            idle(700)
            val played = before.filter { c -> ai.hand.pile.none { it === c } }
            if (ai.isPassed) continue
            // The AI played: as many cards as the table, one rank (jokers aside), above the table's.
            assertEquals(held - onTable, ai.hand.pile.size)
            assertEquals(onTable, played.size)
            val ranks = played.filter { it.rank != CardRank.Joker }.map { it.order }.toSet()
            val equal = game.rule.isLastCardEqualization
            assertTrue("${played.map { it.shortName() }} on ${table.map { it.shortName() }}",
                ranks.size <= 1 && ranks.all { it > table[0].order || equal && it == table[0].order })
        }
    }

    @Test
    fun aDealEndingWithTwoSeatsHoldingCardsEndsOnce() {
        newGame(1)
        deal.stateMachine.setState(null)
        for (i in 0..1) { seat(i).hand.pile.clear(); seat(i).role = deal.assignRank(false) }
        seat(0).score = 10
        val won = rules.localGameWon
        deal.stateMachine.setState(GameStateFinishDeal())
        idle(3000)
        // One deal ended: the counter moves on once and the won game is counted once.
        assertEquals(2, deal.currentRound)
        assertEquals(won + 1, rules.localGameWon)
    }

    @Test
    fun aTimedOutGiveTakesCardsTheHandHolds() {
        newGame()
        val me = seat(0)
        deal.stateMachine.setState(null)
        while (me.hand.pile.size > 4) me.hand.pile.removeAt(0)
        repeat(20) {
            me.role = SocialRank.President
            me.chooseCardsToGive(2, seat(3))
            me.swapRandomCards()
            assertEquals(0, (me.hand as Trick).pendingCount)
        }
    }

    @Test
    fun theAiCountsEachJokerOnce() {
        newGame()
        val ai = seat(1)
        ai.hand.pile.clear()
        ai.hand.pile.addAll(listOf(card(CardRank.Five), card(CardRank.Joker), card(CardRank.Joker, Suit.Heart)))
        (ai.hand as Trick).organize()
        val plays = ai.getGameHelper()!!.generateCandidatePlays(true, ArrayList())
        assertTrue(plays.all { p -> p.map { System.identityHashCode(it) }.toSet().size == p.size })
        assertEquals(3, plays.maxOf { it.size })
    }

    @Test
    fun anOpponentsTwosBeatATwoOnlyWhenTwosMayBeEqualled() {
        newGame()
        val tracker = PlayerTracker(1)
        // The opponent may hold both twos that are out of our hand, as its last card.
        val left = ArrayList(List(14) { if (it == 12) 2 else 0 })
        tracker.reset(1, SocialRank.Secretary, ArrayList(List(14) { 0 }), left)
        val two = arrayListOf<Card>(card(CardRank.Two))
        rules.isTwoEqualization = true; game.rule.loadFromSettings()
        assertEquals(1.0, tracker.trickWinProbability(two, false, left), 0.0)
        assertTrue(tracker.beatProbability(12, 1) > 0.0)
        rules.isTwoEqualization = false; rules.isJokerBeatAll = false; game.rule.loadFromSettings()
        assertEquals(0.0, tracker.trickWinProbability(two, true, left), 0.0)
    }
}
