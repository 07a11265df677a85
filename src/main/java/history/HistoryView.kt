/*
 * Builds the Local menu from a save that is loaded once: Resume appears only when that save holds
 * a current game, and both Resume and New start a local game through Game.instance before opening
 * the Game scene.
 */
package history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.prefs.GameSave
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import com.summitgames.president.R
import game.Game
import menu.MenuButton
import menu.MenuColumn

/** The Local scene: a new game against the AI seats, or the saved one resumed. */
@Composable
fun HistoryView(appViewModel: AppViewModel) {
    // remember keeps the loaded save across recompositions, so it is read once while this view
    // stays in composition.
    val save = remember { GameSave.load() }
    MenuColumn(stringResource(R.string.PLAY_LOCAL)) {
        if (save.hasCurrentGame) MenuButton(appViewModel, stringResource(R.string.RESUME_GAME)) {
            Game.instance.startLocalGame()
            appViewModel.navigate(Scene.Game)
        }
        MenuButton(appViewModel, stringResource(R.string.NEW_GAME)) {
            save.clearSave()
            Game.instance.startLocalGame()
            appViewModel.navigate(Scene.Game)
        }
        MenuButton(appViewModel, stringResource(R.string.BACK)) { appViewModel.goBack() }
    }
}
