/*
 * Draws the home menu and two building blocks that the other menus reuse. The first is a
 * scrolling, centred column with a title, an optional header and entries wrapped two to a row. The
 * second is a white pill button that plays the click sound before it runs its action. Each home
 * entry either navigates to a scene or shows one as an overlay.
 */
package menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ads.SoundManager
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import com.summitgames.president.R

/** Home: the way to the local game, online play, settings, shop, profile and about. */
@Composable
fun MenuView(appViewModel: AppViewModel) {
    // The header appears only once appViewModel.product holds a value; tapping the username and
    // coins line opens the profile editor, the same scene as the Profile entry.
    MenuColumn(stringResource(R.string.app_name), header = {
        appViewModel.product.value?.let {
            Text(stringResource(R.string.PLAYER_LINE, it.username, it.coins), Modifier.clickable { appViewModel.navigate(Scene.EditPlayer) }, color = Color.White)
        }
    }) {
        // The create-account entry is shown only while appViewModel.pending is true.
        if (appViewModel.pending.value) MenuButton(appViewModel, stringResource(R.string.CREATE_ACCOUNT)) { appViewModel.createAccount() }
        MenuButton(appViewModel, stringResource(R.string.PLAY_LOCAL)) { appViewModel.navigate(Scene.Local) }
        MenuButton(appViewModel, stringResource(R.string.PLAY_ONLINE)) { appViewModel.navigate(Scene.Online) }
        // Settings and Shop are shown as overlays above the home scene, while every other entry
        // navigates to its scene.
        MenuButton(appViewModel, stringResource(R.string.SETTINGS)) { appViewModel.showOverlay(Scene.Settings) }
        MenuButton(appViewModel, stringResource(R.string.SHOP)) { appViewModel.showOverlay(Scene.Shop) }
        MenuButton(appViewModel, stringResource(R.string.PROFILE)) { appViewModel.navigate(Scene.EditPlayer) }
        MenuButton(appViewModel, stringResource(R.string.ABOUT)) { appViewModel.navigate(Scene.About) }
    }
}

/** A scene's menu: its title above its entries, two a row. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MenuColumn(title: String, header: @Composable () -> Unit = {}, entries: @Composable () -> Unit) {
    // The column scrolls vertically, so entries past the screen height stay reachable; the padding
    // comes after the scroll in the chain, so it scrolls with the content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(title, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        header()
        // maxItemsInEachRow caps each row at two entries; a row holds fewer when two 260 dp
        // buttons and their padding do not fit the width.
        FlowRow(horizontalArrangement = Arrangement.Center, maxItemsInEachRow = 2) { entries() }
    }
}

/** A menu entry: a white pill with the theme colour as text; a tap clicks and runs [onClick]. */
@Composable
fun MenuButton(appViewModel: AppViewModel, text: String, onClick: () -> Unit) {
    // The click sound plays before onClick runs, so it is heard even when onClick navigates away.
    Button(onClick = { SoundManager.instance.playClick(); onClick() }, Modifier.width(260.dp).padding(6.dp), shape = CircleShape,
        colors = ButtonDefaults.buttonColors(backgroundColor = Color.White, contentColor = appViewModel.background.value)) {
        Text(text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
