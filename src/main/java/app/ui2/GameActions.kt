/*
 * Builds the action buttons of the game screen. ActionColumn pins a right-aligned stack to the
 * bottom end of the screen, and each of the three action groups fills it with ActionButtons wired
 * to the local player or the GameViewModel. Every ActionButton plays the click sound before its
 * handler runs. reactionText turns a reaction id into the label drawn on its picker button.
 */
package app.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import app.prefs.GamePlayer
import app.ui.AppViewModel
import com.summitgames.president.R
import dimens.scaled
import game.Game

// The action rows sit in the bottom right corner, beside the hand.
@Composable
fun ActionColumn(yOffset: Int, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize()) {
        // The padding is scaled with the screen, but yOffset is added as plain dp without scaling.
        // Alignment.End keeps rows narrower than the column flush right.
        Column(
            Modifier.align(Alignment.BottomEnd).padding(end = scaled(16).dp, bottom = scaled(16).dp).offset(y = yOffset.dp),
            Arrangement.spacedBy(scaled(8).dp),
            Alignment.End,
            content,
        )
    }
}

@Composable
fun ActionButton(appViewModel: AppViewModel, text: String, enabled: Boolean, onClick: () -> Unit) {
    // The fixed scaled width lines the buttons up in a column whatever their text. Disabled
    // buttons keep a fainter dark fill and dimmed text.
    Button(
        onClick = {
            SoundManager.instance.playClick()
            onClick()
        },
        modifier = Modifier.width(scaled(110).dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.Black.copy(alpha = 0.5f),
            contentColor = Color.White,
            disabledBackgroundColor = Color.Black.copy(alpha = 0.2f),
            disabledContentColor = Color.White.copy(alpha = 0.4f),
        ),
    ) {
        Text(text, fontSize = scaled(16).sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Seat 0 of the deal is the local seat. first() throws on an empty player list, and the cast
 * throws if that seat is not a GamePlayer.
 */
fun localPlayer(): GamePlayer = Game.instance.deal.players.first() as GamePlayer

// The local seat may only pass.
@Composable
fun HandActions(appViewModel: AppViewModel, gameViewModel: GameViewModel, yOffset: Int) {
    ActionColumn(yOffset) {
        ActionButton(appViewModel, stringResource(R.string.PASS), gameViewModel.passEnabled.value) { localPlayer().pass() }
    }
}

// The local seat may only play its selection.
@Composable
fun TokenDrawActions(appViewModel: AppViewModel, gameViewModel: GameViewModel, yOffset: Int) {
    ActionColumn(yOffset) {
        ActionButton(appViewModel, stringResource(R.string.PLAY), true) { gameViewModel.playSelected() }
    }
}

// The reaction picker: a reaction goes out at most once every three seconds.
@Composable
fun ReactionActions(appViewModel: AppViewModel, gameViewModel: GameViewModel, yOffset: Int) {
    val menu = gameViewModel.reactionMenu
    ActionColumn(yOffset) {
        // The picker row sits above the REACT button because it comes first in the column, and it
        // is composed only while the menu is open.
        if (menu.open.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(scaled(4).dp)) {
                for (reaction in gameViewModel.reactions()) {
                    Button(
                        onClick = { gameViewModel.showReaction(reaction) },
                        enabled = !gameViewModel.reactionBusy.value,
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.White.copy(alpha = 0.8f)),
                    ) { Text(reactionText(reaction), fontSize = scaled(16).sp) }
                }
            }
        }
        // REACT toggles the menu. Like every reaction button, it is disabled while reactionBusy is
        // true, so the menu cannot be toggled and no reaction can be sent until the flag clears.
        ActionButton(appViewModel, stringResource(R.string.REACT), !gameViewModel.reactionBusy.value) { menu.open.value = !menu.open.value }
    }
}

// The eight built-in reactions r0..r7 are emoji; owned ones show their name.
fun reactionText(reaction: String): String {
    val builtIn = listOf("\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0E", "\uD83D\uDE2E", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F")
    // Ids are read as "r" plus an index into the built-in list. "r3" gives the fourth entry, while
    // "r9" (out of range) and "gold" (no number) are returned unchanged.
    return reaction.removePrefix("r").toIntOrNull()?.let { builtIn.getOrNull(it) } ?: reaction
}
