/*
 * Draws the settings menu as a column of tappable rows on a white surface whose right-hand corners
 * are rounded. Each tab row plays a click sound and then writes its tab into
 * settingsViewModel.section. The same section value sets each row's background, text alpha and
 * arrow, so only the row matching the stored tab is highlighted. The Rules row is left out while
 * appViewModel.scene is Game. All sizes scale by Dimens.factor, and a final Close row calls
 * clearOverlay.
 */
package app.settings

import ads.SoundManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import com.summitgames.president.R
import app.theme.AppColor
import dimens.Dimens

@Composable
fun SettingsSections(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
    // remember keeps the factor read on first composition, so a later change to Dimens.factor has
    // no effect while this menu stays composed. With a factor of 1.5, row padding is 18dp, text is
    // 24sp, the arrow is 22.5dp square, the gap before it is 12dp and dividers are 1.5dp.
    val displaysize = remember { Dimens.factor }
    // RoundedCornerShape percentages are taken of the shape's smaller side, so each right corner's
    // radius is one tenth of that side and the left edge stays square.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topEndPercent = 10, bottomEndPercent = 10),
        color = Color.White
    ) {
        // Rows run Settings, Rules (outside the game), Statistics, Help, then Close, with a
        // LightGray divider between neighbours.
        Column {
            // clickable comes before background and padding, so the whole padded row area takes
            // taps, and the tint fills the padding as well.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The sound plays before section changes, so it plays on every tap, even
                        // when this tab is already selected.
                        SoundManager.instance.playClick()
                        // Every tab row compares section.value with its own tab for background,
                        // text colour and arrow, so setting it here is the only place that
                        // selection changes for this row.
                        settingsViewModel.section.value = SettingsViewModel.SettingsTab.Options
                    }
                    .background(if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Options) Color.White else Color.White.copy(alpha = 0.90f))
                    .padding((12 * displaysize).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // An unselected label is black at 0.4 alpha over a white background at 0.9 alpha,
                // which dims both the text and the row.
                Text(
                    text = stringResource(id = R.string.SETTINGS),
                    color = if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Options) Color.Black else Color.Black.copy(alpha = 0.4f),
                    fontSize = (16 * displaysize).sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // The 8-unit spacer and 15-unit arrow appear only on the selected row, so that
                // row's content gets wider but its height does not change.
                if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Options) {
                    Spacer(modifier = Modifier.size((8 * displaysize).dp))
                    Image(
                        painter = painterResource(id = R.drawable.rightarrow),
                        contentDescription = null,
                        modifier = Modifier.size((15 * displaysize).dp, (15 * displaysize).dp)
                    )
                }
            }
            // This check hides the divider above Rules together with the row, so Settings is
            // followed by exactly one divider in either scene. If section is already Rules when
            // the scene is Game, none of the shown rows matches it and all of them appear dimmed.
            if(appViewModel.scene.value != AppViewModel.Scene.Game) {
                Divider(
                    color = Color.LightGray,
                    thickness = (1 * displaysize).dp
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            SoundManager.instance.playClick()
                            // Rules is written the same way as the other tabs, but the write can
                            // only happen when this row is shown, which is outside the Game scene.
                            settingsViewModel.section.value = SettingsViewModel.SettingsTab.Rules
                        }
                        .background(if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Rules) Color.White else Color.White.copy(alpha = 0.90f))
                        .padding((12 * displaysize).dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.RULE),
                        color = if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Rules) Color.Black else Color.Black.copy(alpha = 0.4f),
                        fontSize = (16 * displaysize).sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Rules) {
                        Spacer(modifier = Modifier.size((8 * displaysize).dp))
                        Image(
                            painter = painterResource(id = R.drawable.rightarrow),
                            contentDescription = null,
                            modifier = Modifier.size((15 * displaysize).dp, (15 * displaysize).dp)
                        )
                    }
                }
            }
            // This divider is always drawn, so it sits under Rules outside the game and under
            // Settings inside it.
            Divider(
                color = Color.LightGray,
                thickness = (1 * displaysize).dp
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager.instance.playClick()
                        // Statistics follows the same click, write and restyle pattern as the
                        // other tab rows.
                        settingsViewModel.section.value = SettingsViewModel.SettingsTab.Statistics
                    }
                    .background(if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Statistics) Color.White else Color.White.copy(alpha = 0.90f))
                    .padding((12 * displaysize).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.STATS),
                    color = if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Statistics) Color.Black else Color.Black.copy(alpha = 0.4f),
                    fontSize = (16 * displaysize).sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // Like the other rows, the arrow condition uses the same comparison as the
                // background and text colour, so the three stay in step.
                if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Statistics) {
                    Spacer(modifier = Modifier.size((8 * displaysize).dp))
                    Image(
                        painter = painterResource(id = R.drawable.rightarrow),
                        contentDescription = null,
                        modifier = Modifier.size((15 * displaysize).dp, (15 * displaysize).dp)
                    )
                }
            }
            Divider(
                color = Color.LightGray,
                thickness = (1 * displaysize).dp
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager.instance.playClick()
                        // Help is the last tab. The Close row after it has no section value of its
                        // own, so it never shows as selected.
                        settingsViewModel.section.value = SettingsViewModel.SettingsTab.Help
                    }
                    .background(if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Help) Color.White else Color.White.copy(alpha = 0.90f))
                    .padding((12 * displaysize).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.HELP),
                    color = if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Help) Color.Black else Color.Black.copy(alpha = 0.4f),
                    fontSize = (16 * displaysize).sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // The arrow shows only while Help is the stored tab.
                if (settingsViewModel.section.value == SettingsViewModel.SettingsTab.Help) {
                    Spacer(modifier = Modifier.size((8 * displaysize).dp))
                    Image(
                        painter = painterResource(id = R.drawable.rightarrow),
                        contentDescription = null,
                        modifier = Modifier.size((15 * displaysize).dp, (15 * displaysize).dp)
                    )
                }
            }
            // This divider separates the last tab from Close and is always drawn.
            Divider(
                color = Color.LightGray,
                thickness = (1 * displaysize).dp
            )
            // Close is a single full-width Text rather than a Row, with no arrow and no selection
            // tint. Its background is always solid white, its text is always red and centred, and
            // fillMaxWidth lets the centring span the menu's width.
            Text(
                text = stringResource(id = R.string.CLOSE),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager.instance.playClick()
                        // Close plays the click and calls clearOverlay() but never changes
                        // section, so the last chosen tab stays stored.
                        settingsViewModel.clearOverlay()
                    }
                    .background(Color.White)
                    .padding((12 * displaysize).dp),
                color = AppColor.Red.color,
                fontSize = (16 * displaysize).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
