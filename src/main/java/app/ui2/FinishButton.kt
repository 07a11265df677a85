/*
 * Draws a pill-shaped button near the bottom of its parent that, when tapped, clears the ranking
 * flag on the game view model and tells the current deal that the player is ready. A full-size
 * column pushes the button to the bottom, and a fixed spacer keeps it above the bottom edge. The
 * whole column is shifted down by yOffset dp.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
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
import dimens.Dimens
import game.Game

/**
 * yOffset is read as dp, so a value of 40 moves the button and the spacer 40 dp lower together,
 * and negative values move them up.
 */
@Composable
fun finishButton(appViewModel: AppViewModel, viewModel: GameViewModel, yOffset: Int) {
    // Arrangement.Bottom stacks the children against the column's lower edge. Because the spacer
    // is the last child, the button ends up 120 scaled dp above that edge before yOffset is
    // applied.
    Column(
        Modifier.fillMaxSize().offset(y = yOffset.dp),
        Arrangement.Bottom,
        Alignment.CenterHorizontally,
    ) {
        // tapping the button hides the dialog
        Row(
            Modifier.clip(CircleShape)
                .border(Dimens.scaled(1).dp, Color.White, CircleShape)
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable {
                    // Both steps run in this order on every tap, and nothing here blocks a second
                    // tap, so repeated taps call onPlayerReady again.
                    viewModel.showRanking.value = false
                    // The next deal starts once the local seat is ready.
                    Game.instance.deal.onPlayerReady()
                }
                .padding(Dimens.scaled(32).dp, Dimens.scaled(10).dp, Dimens.scaled(32).dp, Dimens.scaled(10).dp),
            Arrangement.Center,
            Alignment.CenterVertically,
        ) {
            // The row has no fixed size, so the text sets the button's size: the label plus 32
            // scaled dp on each side and 10 above and below. The clickable area covers that
            // padding because padding comes after clickable in the chain.
            Text(stringResource(com.summitgames.president.R.string.FINISH), color = Color.White, fontSize = Dimens.scaled(18).sp, fontWeight = FontWeight.Bold)
        }
        // The spacer sits inside the column, below the button.
        Spacer(Modifier.height(Dimens.scaled(120).dp))
    }
}
