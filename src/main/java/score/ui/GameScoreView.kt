/*
 * Draws the score overlay: a dimmed full-screen backdrop, a centered black panel with one row per
 * player, and a close icon. On entering composition it has GameScoreViewModel build its rows once,
 * and it resets the view model when it leaves. The panel reads scoreRows, winnerName and
 * cumulativeScore from the view model, and reads deal and rule state straight from Game.instance.
 * Tapping the backdrop or the icon hands control to closeEndScoreView, which hides the overlay and
 * starts a new local game.
 */
package score.ui

import dimens.scaled
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.ColorParser
import com.summitgames.president.R
import ads.Analytics
import game.Game
import app.prefs.GameRules

@Composable
fun GameScoreView(viewModel: GameScoreViewModel = viewModel()) {

    // closeEnabled only guards the clicks. After the first tap on either close target, both clickables
    // are disabled, so closeEndScoreView, which starts a new game, runs once.
    val closeEnabled = remember { mutableStateOf(true) }

    // The constant key true makes the effect run once per entry into composition, not on every
    // recomposition; buildScoreRows is called here rather than in the body so its coin award and
    // win sound do not repeat when the view redraws.
    DisposableEffect(true) {
        Analytics.instance.logScreen("score_view", "GameScoreView")

        viewModel.buildScoreRows()
    
        // reset empties the row list and zeroes cumulativeScore, so a later showing of the view
        // starts from a clean view model.
        onDispose { viewModel.reset() }
    }
        
    // The translucent backdrop covers the whole screen and is itself one of the two close targets.
    Surface(
        color    = Color.Black.copy(alpha = 0.4f),
        modifier = Modifier.fillMaxSize()
            .clickable(enabled = closeEnabled.value) {
                closeEnabled.value = false
                viewModel.closeEndScoreView()
            }
    ) {
        Box(modifier = Modifier) {
            // The panel has a fixed size of 482 by 250 scaled dp and is centered in the Box
            // whatever the screen size.
            Surface(
                shape    = RoundedCornerShape(5),
                color    = Color.Black,
                modifier = Modifier.width(scaled(482).dp).height(scaled(250).dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(scaled(10).dp))
            ) {

                // Arrangement.End puts the close icon at the panel's right edge, and the offset
                // below moves it 6 scaled dp left and 6 down from that corner.
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment     = Alignment.CenterVertically
                ) {
                    // This uses the same closeEnabled guard as the backdrop, so a tap here and a tap
                    // there cannot both start a game.
                    Image(
                        painter            = painterResource(id = R.drawable.ic_baseline_close_24),
                        contentDescription = null,
                        modifier           = Modifier.size(scaled(30).dp, scaled(30).dp)
                            .offset(-scaled(6).dp, scaled(6).dp)
                            .clickable(enabled = closeEnabled.value) {
                                closeEnabled.value = false
                                viewModel.closeEndScoreView()
                            }
                    )
                }

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Two headings: a result title plus the winner's name when the deal reports
                    // the game over, otherwise a round title.
                    if (Game.instance.deal.isGameOver()) {
                        Text(
                            text       = stringResource(id = R.string.MULTI_GAME_RESULT),
                            modifier   = Modifier,
                            fontSize   = scaled(20).sp,
                            color      = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(scaled(2).dp))
                        // winnerName is mutable state set in buildScoreRows, so this text updates
                        // once the rows are built.
                        Text(
                            text = stringResource(id = R.string.GAME_RESULT, viewModel.winnerName.value),
                            modifier = Modifier,
                            fontSize = scaled(14).sp,
                            color = Color.White,
                            fontWeight = FontWeight.Normal
                        )

                    } else {
                        // The title is formatted with currentRound - 1 and the rules' roundCount;
                        // with currentRound 4 and roundCount 10 it gets 3 and 10. The cast throws
                        // if rule is not a GameRules.
                        Text(
                            text = stringResource(id = R.string.ANIMATED_SCORE_TITLE, Game.instance.deal.currentRound - 1, (Game.instance.rule as GameRules).roundCount),
                            modifier = Modifier,
                            fontSize = scaled(20).sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Spacer(modifier = Modifier.height(scaled(20).dp))

                    // Reading scoreRows.value subscribes to that state, so the list assigned at
                    // the end of buildScoreRows redraws these rows, in the view model's order with
                    // the highest score first.
                    for (score in viewModel.scoreRows.value) {

                        Row(
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Names are held to one line within 90 scaled dp and right-aligned
                            // against the bar; usernameColor is a string that ColorParser turns
                            // into a Color.
                            Text(
                                text = score.username,
                                modifier = Modifier.width(scaled(90).dp),
                                fontSize = scaled(20).sp,
                                color = ColorParser.parse(score.usernameColor),
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.End,
                                maxLines = 1
                            )

                            Spacer(modifier = Modifier.width(scaled(8).dp))

                            // Every bar gets the same cumulativeScore beside its own score, and
                            // barColor comes from the NameColor picked by score tier, so tied
                            // players share a color.
                            ScoreBar(
                                score.score,
                                viewModel.cumulativeScore,
                                score.color.barColor,
                                Modifier.size(scaled(270).dp, scaled(30).dp)
                            )

                            Spacer(modifier = Modifier.width(scaled(8).dp))

                            // The alpha keeps the 90 dp slot laid out even when nothing should
                            // show: rankVariation 2 prints +2, while 0 or a negative value is
                            // still measured but drawn fully transparent, so every bar stays
                            // aligned.
                            Text(
                                text       = "+" + score.rankVariation.toString(),
                                modifier   = Modifier.width(scaled(90).dp).alpha(if (score.rankVariation > 0) 1.0f else 0.0f),
                                fontSize   = scaled(20).sp,
                                color      = Color.White,
                                fontWeight = FontWeight.Bold,
                                textAlign  = TextAlign.Start
                            )
                        }

                        Spacer(modifier = Modifier.height(scaled(12).dp))
                    }
                }
            }
        }
    }
}
