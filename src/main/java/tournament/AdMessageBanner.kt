/*
 * Shows a card with the given no-ads message and two buttons that act only through AppViewModel
 * state. Both buttons clear app.adMessage, and the second also opens the shop with the remove-ads
 * offer flagged.
 */
package tournament

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import com.summitgames.president.R

/** The no-ads message (AD_FINISHED, AD_FINISHED_SOON or AD_PROPOSAL) at the top of the screen. */
@Composable
fun AdMessageBanner(app: AppViewModel, message: String?) {
    // A null message renders nothing, so a caller can pass the current message without checking it
    // first.
    if (message == null) return
    Card(modifier = Modifier.fillMaxWidth().padding(16.dp), backgroundColor = Color.White, elevation = 8.dp) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = message, color = Color.Black, fontSize = 16.sp, textAlign = TextAlign.Center)
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = { app.adMessage.value = null }) { Text(stringResource(R.string.CLOSE)) }
                // The message is cleared first, then highlightRemoveAds is set to true before Shop
                // is shown as an overlay. The button takes its background from app.background.
                Button(
                    onClick = {
                        app.adMessage.value = null
                        app.highlightRemoveAds.value = true
                        app.showOverlay(AppViewModel.Scene.Shop)
                    },
                    colors = ButtonDefaults.buttonColors(backgroundColor = app.background.value)
                ) { Text(stringResource(R.string.PAYWALL_BUTTON_REMOVE_ADS), color = Color.White) }
            }
        }
    }
}
