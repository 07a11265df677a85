/*
 * Draws the settings panel's content as a white rounded card and picks what goes inside from the
 * view model's section state. That is the rules view, a statistics table, a scrolling help text,
 * or the options view for any other section. The statistics table reads the local and online
 * counters from SettingsViewModel and shows percentages without decimals. Each row is laid out in
 * three weighted columns, and two buttons below reset the local or online numbers through the view
 * model.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColor
import app.ui.AppViewModel
import com.summitgames.president.R
import rules.SettingsRulesView
import vb.SettingsOptionsView

/** The content of the settings panel: the section chosen in SettingsSections, on a light rounded card. */
@Composable
fun SettingsBox(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
    // Clip comes before background so the white fill takes the rounded corners. Padding comes last
    // so the content sits inside the card.
    Column(Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(Color.White).padding(16.dp)) {
        // Reading section.value in composition swaps the content when the tab changes. Any tab not
        // listed falls to the options view.
        when (settingsViewModel.section.value) {
            SettingsViewModel.SettingsTab.Rules -> SettingsRulesView(appViewModel, settingsViewModel)
            SettingsViewModel.SettingsTab.Statistics -> SettingsStatistics(settingsViewModel)
            SettingsViewModel.SettingsTab.Help -> Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.HELP), color = Color.Black, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.HELP_TEXT), color = Color.Black, fontSize = 15.sp)
            }
            else -> SettingsOptionsView(appViewModel, settingsViewModel)
        }
    }
}

@Composable
private fun SettingsStatistics(vm: SettingsViewModel) {
    // Each entry pairs a label resource with its local and online texts. "%.0f %%" rounds half up,
    // so 66.67 shows as "67 %".
    val rows = listOf(
        R.string.STAT_GAMES_PLAYED to (vm.localGamePlayed.value.toString() to vm.onlineGamePlayed.value.toString()),
        R.string.STAT_GAMES_WON to (vm.localGameWon.value.toString() to vm.onlineGameWon.value.toString()),
        R.string.STAT_WIN_PERCENT to ("%.0f %%".format(vm.localWinPercent.value) to "%.0f %%".format(vm.onlineWinPercent.value)),
        R.string.STAT_DEALS_PLAYED to (vm.localNumberDealPlayed.value.toString() to vm.onlineNumberDealPlayed.value.toString()),
        R.string.STAT_DEALS_PRESIDENT to (vm.localNumberDealPresident.value.toString() to vm.onlineNumberDealPresident.value.toString()),
        R.string.STAT_PRESIDENT_PERCENT to ("%.0f %%".format(vm.localPlayedToPresidentPercent.value) to "%.0f %%".format(vm.onlinePlayedToPresidentPercent.value)),
        R.string.STAT_DEALS_SCUM to (vm.localNumberDealScum.value.toString() to vm.onlineNumberDealScum.value.toString()),
        R.string.STAT_SCUM_PERCENT to ("%.0f %%".format(vm.localPlayedToScumPercent.value) to "%.0f %%".format(vm.onlinePlayedToScumPercent.value)),
    )
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text(stringResource(R.string.STATS), color = Color.Black, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The header uses the same three columns in bold, so the values line up beneath it.
        StatRow(stringResource(R.string.STAT_NAME), stringResource(R.string.STAT_LOCAL), stringResource(R.string.STAT_ONLINE), FontWeight.Bold)
        // Each label resource is resolved here, inside composition, and the pair is split into its
        // local and online columns.
        rows.forEach { (label, values) -> StatRow(stringResource(label), values.first, values.second, FontWeight.Normal) }
        // SpaceEvenly leaves equal gaps before, between and after the two buttons.
        Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The reset runs as soon as it is tapped, with no confirmation step here.
            ResetButton(stringResource(R.string.RESET_LOCAL_STATS)) { vm.resetLocalStats() }
            ResetButton(stringResource(R.string.RESET_ONLINE_STATS)) { vm.resetOnlineStats() }
        }
    }
}

@Composable
private fun StatRow(label: String, local: String, online: String, weight: FontWeight) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Weights 2:1:1 give the label half the row and each value a quarter. On a 400 dp row that
        // is 200, 100 and 100 dp.
        Text(label, Modifier.weight(2f), color = Color.Black, fontWeight = weight)
        Text(local, Modifier.weight(1f), color = Color.Black, fontWeight = weight)
        Text(online, Modifier.weight(1f), color = Color.Black, fontWeight = weight)
    }
}

@Composable
private fun ResetButton(text: String, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a percentage, so the button is a pill. Clip comes first so the red
    // fill and the ripple are rounded. Padding comes after clickable, so the whole pill is
    // tappable.
    Text(text, Modifier.clip(RoundedCornerShape(50)).background(AppColor.Red.color).clickable(onClick = onClick)
        .padding(horizontal = 16.dp, vertical = 8.dp), color = Color.White, fontWeight = FontWeight.Bold)
}
