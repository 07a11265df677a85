/*
 * Builds the online menu as a titled MenuColumn of five buttons. Four of them navigate through
 * AppViewModel to a scene: matchmaking goes to Scene.Waiting and private games go to
 * Scene.GarreVo. The last button goes back.
 */
package play

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import com.summitgames.president.R
import menu.MenuButton
import menu.MenuColumn

/** The Online scene: matchmaking, tournament, private games and ranking. */
@Composable
fun PlayView(appViewModel: AppViewModel) {
    MenuColumn(stringResource(R.string.PLAY_ONLINE)) {
        MenuButton(appViewModel, stringResource(R.string.MATCHMAKING)) { appViewModel.navigate(Scene.Waiting) }
        MenuButton(appViewModel, stringResource(R.string.TOURNAMENT)) { appViewModel.navigate(Scene.Tournament) }
        MenuButton(appViewModel, stringResource(R.string.PRIVATE_GAMES)) { appViewModel.navigate(Scene.GarreVo) }
        MenuButton(appViewModel, stringResource(R.string.RANKING)) { appViewModel.navigate(Scene.Rank) }
        // Back names no scene and leaves through goBack instead.
        MenuButton(appViewModel, stringResource(R.string.BACK)) { appViewModel.goBack() }
    }
}
