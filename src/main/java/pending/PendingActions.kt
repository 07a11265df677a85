/*
 * Shows the give button for the card exchange, enabled by gameViewModel.passEnabled. A tap makes
 * the board's selected cards the local player's hand cards and clears the selection and its
 * sprites. It then disables the button, drops the pending cards and ends the swap through
 * cancelSwap.
 */
package pending

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.AppViewModel
import app.ui2.ActionButton
import app.ui2.ActionColumn
import app.ui2.GameViewModel
import app.ui2.localPlayer
import com.summitgames.president.R
import game.Game

// The card exchange: once the required number of cards is selected, they are given.
@Composable
fun PendingActions(appViewModel: AppViewModel, gameViewModel: GameViewModel, yOffset: Int) {
    ActionColumn(yOffset) {
        ActionButton(appViewModel, stringResource(R.string.GIVE), gameViewModel.passEnabled.value) {
            val board = Game.instance.baseViewModel
            val player = localPlayer()
            // With no board present, the hand cards become an empty list.
            player.hand.cards = ArrayList(board?.selectedCards?.map { it.card } ?: listOf())
            board?.clearCurrentSprites()
            board?.selectedCount = 0
            gameViewModel.passEnabled.value = false
            gameViewModel.pendingCards.value = null
            player.cancelSwap()
        }
    }
}
