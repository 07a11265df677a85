package gameui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.MainActivity
import app.pass
import app.core.Card
import app.prefs.GamePlayer
import app.prefs.GameSave
import app.ui.AppViewModel
import sprite.BoardSprite
import sprite.BoardSprite.CardPosition
import game.Game
import game.state.GameStatePlay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServer

/** The game screen: a local game against the AI seats, run as the app runs it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class GameScreenTest {
    private val server = StandInServer().also { System.setProperty("app.server.url", it.start()) }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = server.shutdown()

    private fun pass(seconds: Double) = rule.pass(seconds)

    // Opens the game screen and deals a new local game on it.
    private fun openGame() {
        pass(3.0)
        rule.runOnUiThread { AppViewModel.instance.navigate(AppViewModel.Scene.Game) }
        pass(1.0)
        rule.runOnUiThread {
            GameSave().clearSave()
            Game.instance.startLocalGame()
        }
        pass(2.0)
    }

    private val board get() = Game.instance.baseViewModel!!

    // Lets the game run, the local seat playing as the AFK timer would, until [done] or [seconds] pass.
    private fun playUntil(seconds: Int, done: () -> Boolean) {
        var waited = 0
        while (!done() && waited++ < seconds * 2) {
            pass(0.5)
            if (!done() && Game.instance.deal.currentIndex == 0) {
                rule.runOnUiThread { (Game.instance.deal.players[0] as GamePlayer).autoPlay(ArrayList(Game.instance.deal.playedCards)) }
            }
            // A deal over: Finish on the score footer starts the next one, as the user would.
            if (!done() && rule.onAllNodesWithText("Finish").fetchSemanticsNodes().isNotEmpty()) rule.onNodeWithText("Finish").performClick()
        }
    }
    private fun hand() = board.boardCards.filter { it.position == CardPosition.Hand }

    @Test
    fun tappedCardGoesToTheTable() {
        openGame()
        assertEquals(13, hand().size)
        rule.onNodeWithText(hand().first().card.shortName()).assertIsDisplayed()
        // Wait for the local seat to lead, then tap the cards of its smallest same-rank group (or Play once they
        // are all selected).
        var card = hand().first()
        var onTable = false
        repeat(5) {
            if (onTable) return@repeat
            playUntil(300) { (Game.instance.deal.stateMachine.current as? GameStatePlay)?.player?.seatIndex == 0 && Game.instance.deal.playedCards.isEmpty() }
            val group = hand().filter { it.card.rank != Card.CardRank.Joker }.groupBy { it.card.rank }.values.minBy { it.size }
            card = group.last()
            if (group.all { it.isSelected }) rule.onNodeWithText("Play").performClick()
            else group.filter { !it.isSelected }.forEach { rule.onNodeWithText(it.card.shortName()).performClick() }
            pass(0.2)
            // Looked at once: a few AI turns later the trick goes to the seat that won it.
            onTable = card.position == CardPosition.Center
            if (!onTable) pass(0.8)
        }
        assertEquals(CardPosition.Center, card.position)
        assertTrue(card.faceUp)
        rule.onNodeWithText(card.card.shortName()).assertIsDisplayed()
    }

    @Test
    fun reactionShowsOnTheLocalSeatThenClears() {
        openGame()
        playUntil(60) { rule.onAllNodesWithText("React").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("React").performClick()
        rule.onAllNodesWithText("\uD83D\uDE00")[0].performClick()
        pass(0.5)
        val me = Game.instance.deal.players[0] as GamePlayer
        assertEquals("r0", me.viewModel.reaction.value)
        assertTrue(Game.instance.scene!!.reactionBusy.value)
        pass(3.5)
        assertNull(me.viewModel.reaction.value)
        assertFalse(Game.instance.scene!!.reactionBusy.value)
    }

    @Test
    fun scoreViewOpensAtTheEndOfADeal() {
        openGame()
        playUntil(300) { Game.instance.scene!!.showRanking.value }
        pass(1.0)
        // The score view's heading and the title both name the deal that has just ended.
        rule.onAllNodesWithText("Deal 1 / ", substring = true).assertCountEquals(2)
        rule.onNodeWithText("Finish").assertIsDisplayed().performClick()
        pass(1.0)
        assertFalse(Game.instance.scene!!.showRanking.value)
        // The title moves on to the deal that begins.
        rule.onNodeWithText("Deal 2 /", substring = true).assertIsDisplayed()
    }

    // Board rules, on a hand laid out by the test: same-rank selection, jokers, and the exchange count.
    private fun layHand(vararg cards: Card): List<BoardSprite> {
        val sprites = cards.mapIndexed { i, c -> BoardSprite(100 + i, card = c, position = CardPosition.Hand) }
        rule.runOnUiThread {
            board.boardCards.removeAll { it.position == CardPosition.Hand || it.position == CardPosition.Center }
            board.boardCards.addAll(sprites)
        }
        return sprites
    }

    @Test
    fun boardSelectsSameRankAndJokersAndTheExchangeCount() {
        openGame()
        val (seven1, seven2, nine) = layHand(Card(Card.Suit.Spade, Card.CardRank.Seven), Card(Card.Suit.Heart, Card.CardRank.Seven), Card(Card.Suit.Club, Card.CardRank.Nine))
        rule.runOnUiThread { board.onCardTapped(seven1) }
        // Two sevens held: the first is selected, not played, and the other ranks are dimmed.
        assertTrue(seven1.isSelected)
        assertEquals(CardPosition.Hand, seven1.position)
        assertTrue(nine.isDimmed)
        assertFalse(seven2.isDimmed)
        // A dimmed card can't join the selection: tapped on the board, the nine stays out and nothing is played.
        rule.onNodeWithText("9♣").performClick()
        assertFalse(nine.isSelected)
        assertEquals(listOf(CardPosition.Hand, CardPosition.Hand), listOf(seven1.position, nine.position))
        // While Pass is open, emptying the selection keeps the row that holds it, and Play with nothing selected or
        // with a dimmed card leaves the turn as it is.
        val scene = Game.instance.scene!!
        rule.runOnUiThread {
            scene.passEnabled.value = true
            board.onCardTapped(seven1)
            scene.playSelected()
            seven1.isSelected = true
            seven1.isDimmed = true
            scene.playSelected()
        }
        assertTrue(scene.playEnabled.value && scene.passEnabled.value)
        assertEquals(CardPosition.Hand, seven1.position)

        val (sevenA, sevenB, joker) = layHand(Card(Card.Suit.Spade, Card.CardRank.Seven), Card(Card.Suit.Heart, Card.CardRank.Seven), Card(Card.Suit.Club, Card.CardRank.Joker))
        rule.runOnUiThread {
            board.onCardTapped(sevenA)
            board.onCardTapped(joker)
        }
        // The joker counts toward the sevens: it is not dimmed, and with one seven left out nothing is played yet.
        assertFalse(joker.isDimmed)
        assertTrue(sevenA.isSelected && joker.isSelected)
        assertFalse(sevenB.isSelected)
        assertEquals(CardPosition.Hand, joker.position)

        val three = layHand(Card(Card.Suit.Club, Card.CardRank.Three), Card(Card.Suit.Spade, Card.CardRank.Five), Card(Card.Suit.Heart, Card.CardRank.King))
        rule.runOnUiThread {
            board.selectedCount = 2
            three.forEach { board.onCardTapped(it) }
        }
        // The exchange asks for two cards: the third tap is refused, and the give button is enabled.
        assertEquals(listOf(true, true, false), three.map { it.isSelected })
        assertTrue(Game.instance.scene!!.passEnabled.value)
        assertTrue(Game.instance.scene!!.pendingCards.value != null)
    }
}
