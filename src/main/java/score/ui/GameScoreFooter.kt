/*
 * Shows the score screen between deals over the whole area: a title with round numbers, one row
 * per player with a name and a bar, and the Finish button. The rows come from GameScoreViewModel.
 * They are built when the composable enters the composition and cleared by reset when it leaves,
 * so scoreRows is filled only while the footer is shown.
 */
package score.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.ColorParser
import app.ui.AppViewModel
import app.ui2.finishButton
import com.summitgames.president.R
import dimens.scaled
import game.Game

/**
 * The scores between two deals, with the Finish button that closes them.
 */
@Composable
fun GameScoreFooter(viewModel: GameScoreViewModel = viewModel()) {
    // Keyed on a constant, so the rows are built once each time the footer enters composition, not
    // on every recomposition.
    DisposableEffect(true) {
        viewModel.buildScoreRows()
        onDispose { viewModel.reset() }
    }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.align(Alignment.TopCenter).padding(top = scaled(60).dp), Arrangement.spacedBy(scaled(8).dp), Alignment.CenterHorizontally) {
            // The title gets currentRound - 1 and rule.roundCount. With currentRound 3 and 5
            // rounds, it receives 2 and 5.
            Text(
                stringResource(R.string.ANIMATED_SCORE_TITLE, Game.instance.deal.currentRound - 1, Game.instance.rule.roundCount),
                color = Color.White,
                fontSize = scaled(20).sp,
                fontWeight = FontWeight.Bold,
            )
            for (score in viewModel.scoreRows.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(score.username, Modifier.width(scaled(90).dp), color = ColorParser.parse(score.usernameColor), fontSize = scaled(16).sp, textAlign = TextAlign.End, maxLines = 1)
                    // Every bar uses viewModel.cumulativeScore as its maximum, so all players'
                    // bars are drawn against the same scale.
                    ScoreBar(score.score, viewModel.cumulativeScore, score.color.barColor, Modifier.padding(start = scaled(8).dp).size(scaled(200).dp, scaled(24).dp))
                }
            }
        }
        // The Finish button is drawn only while Game.instance.scene is non-null.
        Game.instance.scene?.let { finishButton(AppViewModel.instance, it, 0) }
    }
}
