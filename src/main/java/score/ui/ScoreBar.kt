/*
 * Draws a score as a horizontal bar: a faint white rounded track, a coloured fill proportional to
 * score over max, and the number centred on top.
 */
package score.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dimens.scaled

// A bar filled score / max of its width, with the score written on it.
@Composable
fun ScoreBar(score: Int, max: Int, color: Color, modifier: Modifier = Modifier) {
    // Guarded against max 0 and clamped to 0..1. A score of 30 with max 120 fills 0.25, a negative
    // score fills nothing, and a score above max fills the whole track.
    val fraction = if (max > 0) (score.toFloat() / max).coerceIn(0f, 1f) else 0f
    Box(modifier.clip(RoundedCornerShape(scaled(6).dp)).background(Color.White.copy(alpha = 0.15f))) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(fraction).background(color))
        Text(score.toString(), Modifier.align(Alignment.Center), color = Color.White, fontSize = scaled(16).sp, fontWeight = FontWeight.Bold)
    }
}
