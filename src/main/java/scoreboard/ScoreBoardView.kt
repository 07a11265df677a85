/*
 * Shows the tournament results as a modal card over a dimmed full screen: a title, one line per
 * entry of the current player's tournamentResults, and a Close control. All state comes from the
 * AppViewModel singleton, and Close dismisses the overlay through clearOverlay.
 */
package scoreboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import com.summitgames.president.R
import dimens.scaled

// The TournamentResult overlay: NetworkService.getPlayer opens it when the player has tournament results.
@Composable
fun ScoreBoardView() {
    val appViewModel = AppViewModel.instance
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
        // The card background follows appViewModel.background, so it changes with that state.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(appViewModel.background.value)
                .padding(scaled(20).dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.TOURNAMENT_RESULT_TITLE), color = Color.White, fontSize = scaled(22).sp, fontWeight = FontWeight.Bold)
            // With no player or no tournamentResults, nothing is listed and only the title and
            // Close remain. Each result is preceded by a spacer and formatted with its rank, score
            // and reward.
            appViewModel.product.value?.tournamentResults?.forEach { result ->
                Spacer(Modifier.height(scaled(10).dp))
                Text(stringResource(R.string.TOURNAMENT_RESULT_LINE, result.rank, result.score, result.reward), color = Color.White, fontSize = scaled(16).sp)
            }
            Spacer(Modifier.height(scaled(16).dp))
            // Modifier order matters here. Clip and border come before clickable, so the tap
            // ripple is cut to the circle. Padding comes last, so the text sits inside the ring
            // while the whole padded area takes taps.
            Text(
                text = stringResource(R.string.CLOSE),
                color = Color.White,
                fontSize = scaled(18).sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(CircleShape)
                    .border(scaled(3).dp, Color.White, CircleShape)
                    .clickable { appViewModel.clearOverlay() }
                    .padding(horizontal = scaled(32).dp, vertical = scaled(8).dp)
            )
        }
    }
}
