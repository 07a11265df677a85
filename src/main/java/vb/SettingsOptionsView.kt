/*
 * Builds the settings screen as one composable: a fixed title above a scrolling list of labelled
 * rows for theme color, card deck, six AI names, AI level, turn speed, auto-pass, sounds and emoji
 * hiding. Each control works out its highlight from the SettingsViewModel's current value during
 * composition rather than from local state, and on a tap or edit it calls the matching setter on
 * that view model. AppViewModel only supplies the background color used by the name fields and the
 * toggle rows. Most sizes are a base number times a scale factor read once when the screen first
 * composes.
 */
package vb

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dimens.scaledSize
import dimens.Dimens
import com.summitgames.president.R
import ads.SoundManager
import app.ui.AppViewModel
import app.theme.ThemeColor
import components.PlayerNameField
import components.RuleToggleRow
import app.settings.SettingsViewModel
import app.settings2.GameSettings

/**
 * Settings options column: theme swatches, card deck, AI names, AI difficulty, turn
 * speed, auto-pass, sounds, and hide-emoji toggle. Selections are read from and written to [SettingsViewModel].
 */
@Composable
fun SettingsOptionsView(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
    // Dimens.factor is wrapped in remember, so it is read on first composition only, and a later
    // change to it is ignored until this composable leaves and re-enters composition. Sizes below
    // are base numbers times this factor: with a factor of 1.5 the title is 20 × 1.5 = 30 sp and
    // each swatch 50 × 1.5 = 75 dp.
    val scale = remember { Dimens.factor }

    // The outer column has two children, the title and the scrolling column, so the title stays
    // pinned at the top while only the options beneath it scroll.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.SETTINGS), color = Color.Black, fontSize = (20 * scale).sp, fontWeight = FontWeight.Bold)
        // rememberScrollState keeps the scroll offset across recompositions, so choosing an option
        // further down does not jump the list back to the top.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // Every option row uses SpaceBetween with the same 16/20/16 scaled padding, which
            // pushes the label to the start edge and the control to the end edge and keeps the
            // rows aligned with each other.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Row labels are 16 × scale sp against 20 × scale for the title, so at a scale of
                // 1.5 they are 24 sp beside a 30 sp heading.
                Text(stringResource(R.string.THEME), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                // The nine swatches are split into a row of five and a row of four inside this
                // column. At a scale of 1 the first row measures 5 × 50 + 4 × 4 = 266 dp across.
                Column {
                    // The selected swatch is drawn opaque, the others faded
                    Row {
                        // Modifier order matters here. clip comes before background, so the color
                        // fills only the circle, and before clickable, so the touch area follows
                        // the circle too. A tap plays the click sound first and then stores the
                        // color. The alpha is recomputed from themeColor, so with Blue selected
                        // this Green swatch draws at 0.3.
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Green.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Green) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Green) }) { }
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Blue.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Blue) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Blue) }) { }
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Red.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Red) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Red) }) { }
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Purple.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Purple) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Purple) }) { }
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Yellow.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Yellow) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Yellow) }) { }
                    }
                    // This is the vertical gap between the two swatch rows, and it is scaled like
                    // the swatches themselves.
                    Spacer(modifier = Modifier.height((8 * scale).dp))
                    Row {
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Gray.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Gray) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Gray) }) { }
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Pink.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Pink) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Pink) }) { }
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Orange.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Orange) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Orange) }) { }
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Cyan.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Cyan) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Cyan) }) { }
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        // Each swatch repeats the same pattern. A new color needs its own Box that
                        // names that ThemeColor in both the alpha comparison and the setter call,
                        // or a different swatch from the one stored will appear selected.
                        Box(modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                            .background(ThemeColor.Black.color.copy(alpha = if (settingsViewModel.themeColor.value == ThemeColor.Black) 1.0f else 0.3f))
                            .clickable { SoundManager.instance.playClick(); settingsViewModel.setThemeColor(ThemeColor.Black) }) {  }
                    }
                }
            }
            // The deck row uses the same label-and-control layout as the theme row, with three
            // picture thumbnails in place of color swatches.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.DECK), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                Column {
                    Row {
                        // The picture is loaded by numeric resource id, and that id has to stay
                        // paired with the DeckType used in both its click handler and its alpha
                        // test. alpha comes after clip and clickable here, so it fades the drawn
                        // picture of each deck that is not in deckType. ContentScale.Crop scales
                        // the image to fill the whole circle and trims the overflow.
                        Image(painterResource(2131231124), null,
                            modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                                .clickable { settingsViewModel.setDeckType(GameSettings.DeckType.French) }
                                .alpha(if (settingsViewModel.deckType.value == GameSettings.DeckType.French) 1.0f else 0.3f),
                            contentScale = ContentScale.Crop)
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        // This follows the same pattern as the first thumbnail. Only the resource
                        // id and the DeckType differ, and the two must be changed together.
                        Image(painterResource(2131231126), null,
                            modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                                .clickable { settingsViewModel.setDeckType(GameSettings.DeckType.English) }
                                .alpha(if (settingsViewModel.deckType.value == GameSettings.DeckType.English) 1.0f else 0.3f),
                            contentScale = ContentScale.Crop)
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        Image(painterResource(2131231056), null,
                            modifier = Modifier.size((50 * scale).dp).clip(CircleShape)
                                .clickable { settingsViewModel.setDeckType(GameSettings.DeckType.Simple) }
                                .alpha(if (settingsViewModel.deckType.value == GameSettings.DeckType.Simple) 1.0f else 0.3f),
                            contentScale = ContentScale.Crop)
                    }
                }
            }
            // AI names break from the label-beside-control layout. The label sits on its own line,
            // and the six name fields are stacked in two rows beneath it.
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The enclosing column centers its children, so this row with Arrangement.Start is
                // what keeps the label flush with the start edge.
                Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start) {
                    Text(stringResource(R.string.AINAMES), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                }
                Spacer(modifier = Modifier.height((16 * scale).dp))
                Column {
                    // Fields read playerNames at indices 0 to 5, so that list must hold at least
                    // six names or composing this screen throws IndexOutOfBoundsException. Each
                    // onValueChange passes renamePlayer the same index the field reads from; if
                    // the two differ, typing in one box edits another player's name. weight(1f)
                    // splits the width left after the two 8-dp spacers equally among the three
                    // fields.
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        PlayerNameField(appViewModel, settingsViewModel.playerNames.value[0], null, color = appViewModel.background.value,
                            modifier = Modifier.weight(1.0f), onValueChange = { settingsViewModel.renamePlayer(it, 0) })
                        Spacer(modifier = Modifier.width((8 * scale).dp))
                        PlayerNameField(appViewModel, settingsViewModel.playerNames.value[1], null, color = appViewModel.background.value,
                            modifier = Modifier.weight(1.0f), onValueChange = { settingsViewModel.renamePlayer(it, 1) })
                        Spacer(modifier = Modifier.width((8 * scale).dp))
                        PlayerNameField(appViewModel, settingsViewModel.playerNames.value[2], null, color = appViewModel.background.value,
                            modifier = Modifier.weight(1.0f), onValueChange = { settingsViewModel.renamePlayer(it, 2) })
                    }
                    Spacer(modifier = Modifier.height((8 * scale).dp))
                    // The second row covers names 3 to 5 and is built exactly like the first.
                    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
                        PlayerNameField(appViewModel, settingsViewModel.playerNames.value[3], null, color = appViewModel.background.value,
                            modifier = Modifier.weight(1.0f), onValueChange = { settingsViewModel.renamePlayer(it, 3) })
                        Spacer(modifier = Modifier.width((8 * scale).dp))
                        PlayerNameField(appViewModel, settingsViewModel.playerNames.value[4], null, color = appViewModel.background.value,
                            modifier = Modifier.weight(1.0f), onValueChange = { settingsViewModel.renamePlayer(it, 4) })
                        Spacer(modifier = Modifier.width((8 * scale).dp))
                        PlayerNameField(appViewModel, settingsViewModel.playerNames.value[5], null, color = appViewModel.background.value,
                            modifier = Modifier.weight(1.0f), onValueChange = { settingsViewModel.renamePlayer(it, 5) })
                    }
                }
            }
            // RuleToggleRow gets the app background color in three color slots and white in the
            // fourth, the same arguments every toggle row on this screen uses. Changing one row's
            // colors therefore makes it look different from the rest.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.AILEVEL), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                // The selected option is the index held in aiLevel, and a tap passes the
                // 0-based position back to setAiLevel. The label order Easy, Normal, Hard
                // therefore fixes the stored values 0, 1, 2, and reordering the list changes what
                // is saved.
                RuleToggleRow(listOf(stringResource(R.string.AI_EASY), stringResource(R.string.AI_NORMAL), stringResource(R.string.AI_HARD)),
                    settingsViewModel.aiLevel.value, (18 * scale).toInt(),
                    appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White,
                    onSelect = { idx -> settingsViewModel.setAiLevel(idx) })
            }
            // The turn speed row is laid out like the AI level row, with the same font size and
            // color arguments.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.SPEED), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                // animationSpeed holds the option index, so Slow, Normal and Fast map to 0, 1, 2. The
                // font size argument is an Int, so (18 * scale).toInt() truncates: a scale of 1.25
                // gives 22.5 and passes 22.
                RuleToggleRow(listOf(stringResource(R.string.SPEED_SLOW), stringResource(R.string.SPEED_NORMAL), stringResource(R.string.SPEED_FAST)),
                    settingsViewModel.animationSpeed.value, (18 * scale).toInt(),
                    appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White,
                    onSelect = { idx -> settingsViewModel.setAnimationSpeed(idx) })
            }
            // The auto-pass row turns a boolean setting into a two-option toggle rather than
            // storing an index.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.AUTOMATICPASS), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                // The Yes/No choice is stored in autoPlay: true shows index 0 ("Yes") and
                // picking index 0 stores true. The getter expression and the idx == 0 test must
                // stay mirror images so a tap highlights the option just chosen.
                RuleToggleRow(listOf(stringResource(R.string.YES), stringResource(R.string.NO)),
                    if (!settingsViewModel.autoPlay.value) 1 else 0, (18 * scale).toInt(),
                    appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White,
                    onSelect = { idx -> settingsViewModel.setAutoPlay(idx == 0) })
            }
            // This row and the emoji row both add scaled bottom padding, so at a scale of 1 the
            // gap between them is 20 + 20 = 40 dp, and the last row ends 20 dp above the bottom of
            // the scrolling column.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (16 * scale).dp, top = (20 * scale).dp, end = (16 * scale).dp, bottom = (20 * scale).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.PLAYSOUND), color = Color.Black, fontSize = (16 * scale).sp, fontWeight = FontWeight.Medium)
                // The Yes/No choice is stored in soundsEnabled, mapped the same way as the row
                // above: true is index 0 ("Yes"), false is index 1.
                RuleToggleRow(listOf(stringResource(R.string.YES), stringResource(R.string.NO)),
                    if (!settingsViewModel.soundsEnabled.value) 1 else 0, (18 * scale).toInt(),
                    appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White,
                    onSelect = { idx -> settingsViewModel.setSoundsEnabled(idx == 0) })
            }
            // This row takes its sizes from scaledSize(n) instead of multiplying by the remembered
            // scale. It does not read that value, so changing how scale is obtained above leaves
            // this row's padding and font sizes unchanged.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = scaledSize(16).dp, top = scaledSize(20).dp, end = scaledSize(16).dp, bottom = scaledSize(20).dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label font size also comes from scaledSize, and the toggle's font size takes
                // scaledSize(18) through toInt, so it is passed as an Int like the other rows.
                Text(stringResource(R.string.HIDE_EMOJI), color = Color.Black, fontSize = scaledSize(16).sp, fontWeight = FontWeight.Medium)
                // The mapping is the reverse of the two rows above. A true emojiEnabled selects index
                // 1 ("No"), and picking index 1 stores true, so answering "Yes" to hiding emoji
                // stores emojiEnabled = false. Keep the getter and setter mappings paired or the
                // highlighted option will flip after a tap.
                RuleToggleRow(listOf(stringResource(R.string.YES), stringResource(R.string.NO)),
                    if (settingsViewModel.emojiEnabled.value) 1 else 0, scaledSize(18).toInt(),
                    appViewModel.background.value, appViewModel.background.value, appViewModel.background.value, Color.White,
                    onSelect = { idx -> settingsViewModel.setEmojiEnabled(idx == 1) })
            }
        }
    }
}
