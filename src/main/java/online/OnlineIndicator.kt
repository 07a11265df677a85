/*
 * Draws the online game's connection light as an empty Box with no content of its own, so its size
 * comes wholly from the modifier the caller passes.
 */
package online

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui2.GameViewModel
import dimens.scaled

// Green while the room's connection is up, red while it is down.
@Composable
fun OnlineIndicator(gameViewModel: GameViewModel, modifier: Modifier = Modifier) {
    // Padding comes before clip and background, so the coloured disc sits inset by scaled(8) dp
    // inside the caller's bounds.
    Box(
        modifier.padding(scaled(8).dp).clip(CircleShape)
            .background(if (gameViewModel.connected.value) Color(0xFF43A047) else Color(0xFFE53935)),
    )
}
