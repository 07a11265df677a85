/*
 * Draws the settings overlay: a full-screen black surface at half opacity, with a section menu
 * column on the left and a content box beside it. Both are sized from the constraints that
 * BoxWithConstraints measures. Entering composition logs the screen once to analytics, and leaving
 * composition resets the view model's selected section.
 */
package app.settings

import ads.Analytics
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.AppViewModel

@Composable
fun SettingsView(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {
    // The key is a constant, so the effect runs once each time the screen enters composition.
    // onDispose then sends the section back to Options for the next opening.
    DisposableEffect(true) {
        Analytics.instance.logScreen("settings_view", "SettingsView")
        onDispose {
            settingsViewModel.resetSection()
        }
    }
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.5f)
    ) {
        BoxWithConstraints {
            // The section menu takes a fifth of the width, the content fills the rest
            val menuWidth = maxWidth.value * 0.2
            // For a screen 800 dp wide, the menu is 160, the content is 800 - 160 - 80 = 560 and
            // the offset is 40 + 160 = 200. This leaves a 40 dp gap between the menu and the
            // content, and another 40 dp after the content ends at 760.
            val contentWidth = maxWidth.value - menuWidth - 2 * 40f
            // The height loses 50 dp and the box is moved down 25 dp, which gives equal 25 dp
            // margins above and below, matching the menu's vertical padding.
            val contentHeight = maxHeight - 50.dp
            val contentOffset = 40f + menuWidth
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(menuWidth.dp)
                    .padding(vertical = 50.dp / 2),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SettingsSections(appViewModel, settingsViewModel)
            }
            Box(
                modifier = Modifier
                    .height(contentHeight)
                    .width(contentWidth.dp)
                    .offset(x = contentOffset.dp, y = 50.dp / 2)
            ) {
                SettingsBox(appViewModel, settingsViewModel)
            }
        }
    }
}
