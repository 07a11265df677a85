/*
 * Renders the tournament screen: on entering composition it logs the screen and asks the view
 * model to load the tournament, shows a spinner while the view model's registering flag is set,
 * and then picks the registered or unregistered content once a tournament exists. A header with
 * the title, a back arrow and a faded trophy icon is emitted after that content.
 */
package app.tournament.paywall

import ads.Analytics
import ads.SoundManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.summitgames.president.R
import app.ui.AppViewModel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
fun TournamentView(
    appViewModel: AppViewModel,
    viewModel: TournamentViewModel
)
{

    // key1 is the constant true, so this block runs once when the view enters composition and is
    // not restarted by recomposition; leaving the screen and coming back runs it again.
    LaunchedEffect(key1 = true ) {
        Analytics.instance.logScreen("tournament_view", "TournamentView")
        viewModel.loadTournament()
    }

    // registering starts as true in the view model and is cleared when loadTournament finishes, so
    // this spinner covers both the first load and a pending registration.
    if (viewModel.registering.value == true) {

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

            CircularProgressIndicator(
                modifier = Modifier.size(35.dp),
                color = Color.White,
            )
        }
    }
    else
    {
        // If the load failed or returned no tournaments, tournament stays null and nothing is
        // drawn here, leaving only the header.
        viewModel.tournament.value?.let {

            // A successful register() replaces tournament with a copy whose isRegistered is true,
            // which recomposes this branch into the registered view.
            if (it.isRegistered)
                RegisteredTournamentView(appViewModel, viewModel)
            else
                TournamentContent(appViewModel, viewModel)
        }
    }

    
    Box {

        Row (
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            Text (stringResource(R.string.TOURNAMENT_TITLE), Modifier.offset(y = 12.dp), color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        }

        // Back arrow
        Image(painter = painterResource(id = R.drawable.ic_baseline_arrow_back_24), contentDescription = null,
            modifier = Modifier
                .size(35.dp)
                .offset(x = 25.dp, y = 15.dp)
                .clickable {
                    // The click sound is played before navigating back through the app view model.
                    SoundManager.instance.playClick()
                    appViewModel.goBack()
                }
        )

        // Bottom arrangement pins the trophy to the lower-left corner, and the negative y offset
        // lifts it 16dp above the bottom edge.
        Column (Modifier.fillMaxSize(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start)
        {
            Image(painter = painterResource(id = R.drawable.ic_baseline_emoji_events_24), contentDescription = null,
                Modifier
                    .size(100.dp)
                    .offset(x = 16.dp, y = -16.dp),
                alpha = 0.2f
            )
        }
    }
}
