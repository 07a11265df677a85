/*
 * Composes the waiting room from WaitingViewModel state and starts or resumes matchmaking once on
 * entry. The cancel button plays the click sound, then calls cancelMatch, reset and goBack in that
 * order.
 */
package app.waiting

import ads.GameStateHolder
import ads.SoundManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import com.summitgames.president.R

/**
 * The matchmaking waiting room: players found so far, the countdown and cancel. Entering it
 * resumes a dropped match when one is stored, otherwise it starts matchmaking.
 */
@Composable
fun WaitingView(app: AppViewModel, vm: WaitingViewModel, modifier: Modifier = Modifier) {
    // The constant key runs this block once when the view enters composition, not on each
    // recomposition. A stored matchId selects resume over a fresh start.
    LaunchedEffect(true) {
        if (GameStateHolder.instance.matchId != null) vm.resume() else vm.start()
    }
    Column(
        modifier.fillMaxSize().background(app.background.value).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.WAITING_TITLE), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        Text(vm.statusText.value, color = Color.White, fontSize = 18.sp)
        Spacer(Modifier.height(16.dp))
        for (p in vm.players) {
            // Each player found so far is one line holding the username and score, two spaces
            // apart.
            Text("${p.username}  ${p.score}", color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(4.dp))
        }
        Spacer(Modifier.height(24.dp))
        Button(onClick = {
            SoundManager.instance.playClick()
            vm.cancelMatch()
            vm.reset()
            app.goBack()
        }) { Text(stringResource(R.string.ONLINE_CANCEL)) }
    }
}
