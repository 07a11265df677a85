/*
 * Shows the two in-game action buttons in an ActionColumn placed by yOffset. Each button's enabled
 * flag is read from GameViewModel state, so the column recomposes when playing or passing becomes
 * allowed.
 */
package play

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.AppViewModel
import app.ui2.ActionButton
import app.ui2.ActionColumn
import app.ui2.GameViewModel
import app.ui2.localPlayer
import com.summitgames.president.R

// Play the selected cards, or pass.
@Composable
fun PlayActions(appViewModel: AppViewModel, gameViewModel: GameViewModel, yOffset: Int) {
    ActionColumn(yOffset) {
        ActionButton(appViewModel, stringResource(R.string.PLAY), gameViewModel.playEnabled.value) { gameViewModel.playSelected() }
        // Pass is sent straight to the local player, while Play goes through gameViewModel.
        ActionButton(appViewModel, stringResource(R.string.PASS), gameViewModel.passEnabled.value) { localPlayer().pass() }
    }
}
