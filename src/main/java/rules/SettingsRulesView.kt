/*
 * Renders a rules settings screen: a fixed title and description sit above a scrollable list of
 * rule rows. Each row reads its current value from SettingsViewModel state and writes changes back
 * through a matching setter. AppViewModel supplies only its background colour, which is used for
 * the deal count label, the slider and every toggle row. The deal count uses a Slider over 5 to
 * 100, and the joker count uses a five-option toggle. Every other rule is a Yes/No toggle that
 * maps true to index 0 and false to index 1, and a Reset button at the end calls reloadSettings.
 */
package rules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import app.settings.SettingsViewModel
import com.summitgames.president.R
import components.RuleToggleRow
import app.theme.AppColor
import dimens.Dimens

/* ---------- MAIN ---------- */

@Composable
fun SettingsRulesView(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {
    // The scale factor is read once, on first composition, and kept across recompositions. A later
    // change in Dimens.factor does not resize this screen until it leaves composition. Every size
    // below is a base value times this factor: with scaling 1.5 the title is 30.sp and row padding
    // is 24.dp.
    val scaling = remember { Dimens.factor }

    // The outer column fills the screen and holds the title, the description and the scrolling
    // column. Only the content of the inner column scrolls, so the title and description stay in
    // view while the user moves through the rules.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            text = stringResource(R.string.RULE),
            color = Color.Black,
            fontSize = (20 * scaling).sp,
            fontWeight = FontWeight.Bold
        )
        // The description uses a smaller, lighter grey font than the title. It is 14 base units
        // against 20, which gives 21.sp against 30.sp at scaling 1.5.
        Text(
            text = stringResource(R.string.RULE_DESC),
            color = Color.Gray,
            fontSize = (14 * scaling).sp,
            fontWeight = FontWeight.Light
        )

        // rememberScrollState keeps the scroll offset across recompositions. Toggling a rule near
        // the bottom therefore does not jump the list back to the top. Every rule row and the
        // Reset button live inside this column.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {

            // Number of Deals
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label and the slider block both take weight 1f. The row's width is split
                // evenly between them, so the slider gets half the row whatever the label's
                // length.
                Text(
                    text = stringResource(R.string.NB_DEALS),
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    fontSize = (16 * scaling).sp,
                    fontWeight = FontWeight.Medium
                )
                // This inner Row takes the second weighted half of the parent row, and the Column
                // inside it stacks the number above the slider.
                Row(modifier = Modifier.weight(1f)) {
                    // Centering places the numeric value horizontally over the slider track rather
                    // than at its left edge.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The slider stores a Float, and toInt truncates rather than rounds it for
                        // display. A thumb position of 42.9 shows as 42.
                        Text(
                            settingsViewModel.roundCount.value.toInt().toString(),
                            color = appViewModel.background.value,
                            fontSize = (16 * scaling).sp,
                            fontWeight = FontWeight.Medium
                        )
                        // The slider has no steps, so dragging yields continuous floats between 5
                        // and 100. The raw float is written straight into roundCount, so the thumb
                        // and the label above follow the drag. setRoundCount receives only the
                        // truncated whole number: 37.9 is stored through it as 37. Both writes
                        // happen on every change event during a drag, not only on release. The
                        // active track, the thumb and the tick colours all take the background
                        // accent.
                        Slider(
                            value = settingsViewModel.roundCount.value,
                            onValueChange = {
                                settingsViewModel.roundCount.value = it
                                settingsViewModel.setRoundCount(it.toInt())
                            },
                            valueRange = 5f..100f,
                            colors = SliderDefaults.colors(
                                activeTrackColor = appViewModel.background.value,
                                thumbColor = appViewModel.background.value,
                                activeTickColor = appViewModel.background.value
                            )
                        )
                    }
                }
            }

            // Jokers
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the deal count, this label has no weight modifier. SpaceBetween pushes
                // the toggle row to the far end, and the toggle takes the width it needs.
                Text(text = stringResource(R.string.JOKERS), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                // The option at each position is that position's own number, so the selected index
                // equals the joker count. For example, picking "3" gives index 3.
                val jokerOptions = listOf("0", "1", "2", "3", "4")
                // Because position and count match, jokerCount.value is passed as the selected
                // index with no conversion, and idx goes to setJokerCount unchanged. The Int
                // argument is 18 times the scale factor truncated, so 27 at scaling 1.5. The same
                // value, the three accent colours and white are passed to every toggle on this
                // screen.
                RuleToggleRow(jokerOptions, settingsViewModel.jokerCount.value, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setJokerCount(idx)
                }
            }

            // Joker beats all
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Yes/No rows below all follow one pattern. A true flag selects index 0 and
                // false selects index 1, and a tap sends idx == 0 back as the new boolean.
                Text(text = stringResource(R.string.JOKERBEATSALL), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                // Index 0 is YES, index 1 is NO
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // The inverted test maps false to 1 and true to 0. Reordering the yn list would
                // need both this expression and the idx == 0 check in the callback changed with
                // it.
                RuleToggleRow(yn, if (!settingsViewModel.jokerBeatAll.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setJokerBeatAll(idx == 0)
                }
            }

            // Joker beats all but 2
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This flag is read and written separately from jokerBeatAll. Nothing on this
                // screen stops both from being set to Yes at the same time.
                Text(text = stringResource(R.string.JOKERBEATSALLBUT2), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                // The Yes and No strings are looked up again for each row. They are the same
                // resources in the same order, so index 0 always means Yes.
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // Tapping Yes passes true to setJokerBeatAllExceptTwo, and tapping No passes
                // false. The selected index comes from the current jokerBeatAllExceptTwo state.
                RuleToggleRow(yn, if (!settingsViewModel.jokerBeatAllExceptTwo.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setJokerBeatAllExceptTwo(idx == 0)
                }
            }

            // Equalizing
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This first equalization option is bound to lastCardEqualization. The next two
                // rows bind twoEqualization and jokerEqualization in the same way.
                Text(text = stringResource(R.string.CAN_EQUALIZE), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                RuleToggleRow(yn, if (!settingsViewModel.lastCardEqualization.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setLastCardEqualization(idx == 0)
                }
            }

            // Equalizing 2
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.CAN_EQUALIZE_2), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // The boolean from twoEqualization sets the selected index, and the callback
                // writes idx == 0 through setTwoEqualization.
                RuleToggleRow(yn, if (!settingsViewModel.twoEqualization.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx -> settingsViewModel.setTwoEqualization(idx == 0)
                }
            }

            // Equalizing with joker
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.CAN_EQUALIZE_JOKER), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // The boolean from jokerEqualization sets the selected index, and the callback
                // writes idx == 0 through setJokerEqualization.
                RuleToggleRow(yn, if (!settingsViewModel.jokerEqualization.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx -> settingsViewModel.setJokerEqualization(idx == 0)
                }
            }

            // Can play after passing
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row reads canPlayAfterPass and writes through setCanPlayAfterPass, using
                // the same index mapping as the rows above.
                Text(text = stringResource(R.string.CAN_PLAY_AFTER_PASS), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                RuleToggleRow(yn, if (!settingsViewModel.canPlayAfterPass.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setCanPlayAfterPass(idx == 0)
                }
            }

            // Revolution
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.REVOLUTION), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // revolutionEnabled is shown and set on its own. The joker-after-revolution row
                // below stays active whatever this row holds.
                RuleToggleRow(yn, if (!settingsViewModel.revolutionEnabled.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setRevolutionEnabled(idx == 0)
                }
            }

            // Revolution Joker
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.REVOLUTION_JOKER), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // jokerAfterRevolution is read and written separately from revolutionEnabled. Each
                // of the two can hold Yes or No on its own.
                RuleToggleRow(yn, if (!settingsViewModel.jokerAfterRevolution.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setJokerAfterRevolution(idx == 0)
                }
            }

            // Need to Equalize
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.NEED_EQUALIZE), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // The selection for this row comes from needEqualize and is written back through
                // setNeedEqualize.
                RuleToggleRow(yn, if (!settingsViewModel.needEqualize.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setNeedEqualize(idx == 0)
                }
            }

            // Closing four
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.CLOSING_FOUR), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // The closingFour flag drives this toggle, and a tap sets it through
                // setClosingFour with idx == 0.
                RuleToggleRow(yn, if (!settingsViewModel.closingFour.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setClosingFour(idx == 0)
                }
            }

            // Last Two Lose
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scaling).dp, top = (20 * scaling).dp, end = (16 * scaling).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = stringResource(R.string.LAST_TWO_LOSE), color = Color.Black, fontSize = (16 * scaling).sp, fontWeight = FontWeight.Medium)
                val yn = listOf(stringResource(R.string.YES), stringResource(R.string.NO))
                // The lastTwo flag is the last rule on the screen. It uses the same true-to-0
                // mapping, written through setLastTwo.
                RuleToggleRow(yn, if (!settingsViewModel.lastTwo.value) 1 else 0, (18 * scaling).toInt(), appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White) { idx ->
                    settingsViewModel.setLastTwo(idx == 0)
                }
            }

            // Reset
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The vertical padding is outside the clip, so it spaces the button from the rows
                // without being painted red. The clip then rounds the red Surface into a pill
                // around the text.
                Surface(
                    modifier = Modifier
                        .padding(top = (20 * scaling).dp, bottom = (20 * scaling).dp)
                        .clip(CircleShape),
                    color = AppColor.Red.color
                ) {
                    // clickable comes before the inner padding, so the padded area around the word
                    // is part of the tap target. A tap calls reloadSettings, the only action on
                    // this screen that is not tied to a single rule.
                    Text(
                        text = stringResource(R.string.RESET),
                        modifier = Modifier
                            .clickable { settingsViewModel.reloadSettings() }
                            .padding((8 * scaling).dp),
                        color = Color.White,
                        fontSize = (16 * scaling).sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }
    }
}
