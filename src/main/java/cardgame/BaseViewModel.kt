package cardgame

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.core.Card

/**
 * The game screen: what the engine tells the view (messages, notices, the deal number) and the
 * hooks it calls on the scene.
 */
open class BaseViewModel : ViewModel() {

    // The reaction picker of the local seat.
    class ReactionMenu {
        val open = mutableStateOf(false)
        fun close() {
            open.value = false
        }
    }

    // The deal number shown in the title.
    val dealNumber = mutableStateOf(1)
    val message = mutableStateOf<String?>(null)
    val dialog = mutableStateOf(false)
    val statusFlag = mutableStateOf(false)
    val snackbar = mutableStateOf(false)
    val paywall = mutableStateOf(false)
    val clearOverlay = mutableStateOf(false)
    val reactionMenu = ReactionMenu()
    private val reactionList = ArrayList<String>()

    fun reactions(): MutableList<String> = reactionList

    open fun refreshState() {}
    open fun showReaction(reaction: String) {}
    open fun collectTrick(seat: Int) {}
    open fun dealHand() {}
    open fun hideMessage() {}
    open fun playToCenter(cards: ArrayList<Card>, seat: Int) {}
    open fun clearHandCards() {}
    open fun findPlayableCards(lastCards: ArrayList<Card>): ArrayList<Card> = ArrayList()
}
