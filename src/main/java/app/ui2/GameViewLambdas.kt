/*
 * Holds ready-made composable lambdas for the game screen: two centred bold notice lines, the
 * score view and its footer, the yes and no labels, and the leave-game label. The first four take
 * an AnimatedVisibilityScope receiver, so they fit as AnimatedVisibility content. The yes and no
 * labels take a RowScope receiver, which suits a Material Button's content slot, and the
 * leave-game label takes none. The text lambdas look up their strings with stringResource at
 * composition time, so they follow the current locale.
 */
package app.ui2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dimens.Dimens
import game.Game
import game.GameMode
import score.ui.GameScoreFooter
import score.ui.GameScoreView

/**
 * Because these are vals in an object, each lambda is built once and every caller shares the same
 * instance.
 */
object GameViewLambdas {
    /**
     * The top padding is a fixed 20 dp while the font size goes through Dimens.scaled, so only the
     * text scales.
     */
    val closingEqualizeLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Row(Modifier.fillMaxWidth().padding(top = 20.dp), Arrangement.Center, Alignment.CenterVertically) {
            // TextAlign.Center only changes anything when the message wraps onto several lines,
            // because the row already centres a single line.
            Text(
                stringResource(com.summitgames.president.R.string.CLOSING_EQUALIZE),
                color = Color.White,
                fontSize = Dimens.scaled(15).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
    /**
     * This has the same layout and text styling as closingEqualizeLambda and differs only in its
     * string, so keep both in step.
     */
    val forceEqualizeLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Row(Modifier.fillMaxWidth().padding(top = 20.dp), Arrangement.Center, Alignment.CenterVertically) {
            Text(
                stringResource(com.summitgames.president.R.string.FORCE_EQUALIZE),
                color = Color.White,
                fontSize = Dimens.scaled(15).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
    /**
     * The AnimatedVisibilityScope receiver is not used here. It only lets GameScoreView be passed
     * where AnimatedVisibility content is expected.
     */
    val scoreViewLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        GameScoreView()
    }
    val scoreFooterLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        GameScoreFooter()
    }
    /**
     * The colour is set explicitly instead of taken from the enclosing content colour, so the
     * label stays white whatever the button supplies.
     */
    val yesButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(com.summitgames.president.R.string.YES), color = Color.White)
    }
    /**
     * This is identical to yesButtonLambda apart from its string.
     */
    val noButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(com.summitgames.president.R.string.NO), color = Color.White)
    }
    // Only GameMode.Friendly gets the private wording, and every other mode gets LEAVE_GAME.
    val leaveGameLambda: @Composable () -> Unit = {
        Text(stringResource(if (Game.instance.mode == GameMode.Friendly) com.summitgames.president.R.string.LEAVE_GAME_PRIVATE else com.summitgames.president.R.string.LEAVE_GAME))
    }
}
