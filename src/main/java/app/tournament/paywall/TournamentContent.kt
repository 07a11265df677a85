/*
 * Draws a tournament's pre-registration panel and its leaderboard rows from TournamentViewModel
 * and AppViewModel state. TournamentContent stacks TournamentLine title and value pairs above a
 * circular register button, and the button's click compares the player's coins with the entry
 * price to pick between register() and the shop overlay. LeaderboardElement draws one score row
 * from a PlayerTournamentScore, given the row's rank and whether it belongs to the current player.
 */
package app.tournament.paywall

import ads.SoundManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.api.model.PlayerTournamentScore
import app.api.model.Tournament
import app.ui.AppViewModel
import com.summitgames.president.R
import dimens.scaled

// The tournament before registering: prize, time left, players and entry price, with the register button. With too few
// coins the button opens the shop instead.
@Composable
fun TournamentContent(appViewModel: AppViewModel, viewModel: TournamentViewModel) {
    // With no tournament loaded, nothing is emitted. Reading .value subscribes this composable, so
    // it redraws once the tournament becomes non-null.
    val tournament = viewModel.tournament.value ?: return
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        TournamentLine(stringResource(R.string.TOURNAMENT_PRICE_CURRENT), tournament.reward.toString())
        TournamentLine(stringResource(R.string.TOURNAMENT_TIME_REMAINING), viewModel.timeRemaining)
        TournamentLine(stringResource(R.string.TOURNAMENT_NB_PLAYERS), tournament.playerCount.toString())
        // The integer entry price is passed as the format argument of SHOP_PRICE_COINS, so the
        // coin wording comes from the string resource.
        TournamentLine(stringResource(R.string.TOURNAMENT_ENTRY_PRICE), stringResource(R.string.SHOP_PRICE_COINS, tournament.price))
        Spacer(Modifier.height(scaled(16).dp))
        // Modifier order matters here: clip comes before border and clickable, so the outline and
        // ripple follow the circle. clickable comes before padding, so the whole padded pill takes
        // taps.
        Text(
            text = stringResource(R.string.TOURNAMENT_REGISTER),
            color = Color.White,
            fontSize = scaled(18).sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(CircleShape)
                .border(scaled(3).dp, Color.White, CircleShape)
                .clickable {
                    SoundManager.instance.playClick()
                    // A missing player counts as 0 coins, so the shop opens. Equal coins are
                    // enough: with 100 coins and a price of 100, register() is called.
                    if ((appViewModel.product.value?.coins ?: 0) >= tournament.price) viewModel.register()
                    else appViewModel.showOverlay(AppViewModel.Scene.Shop)
                }
                .padding(top = scaled(10).dp, bottom = scaled(10).dp, start = scaled(32).dp, end = scaled(32).dp)
        )
    }
}

/**
 * Emits its three children straight into the caller's Column with no container of its own, so they
 * stack in the caller's layout and alignment.
 */
@Composable
private fun TournamentLine(title: String, value: String) {
    Text(title, color = Color.White, fontSize = scaled(18).sp, fontWeight = FontWeight.Bold)
    Text(value, color = Color.White, fontSize = scaled(16).sp, fontWeight = FontWeight.Normal)
    // Separates one title and value pair from the next.
    Spacer(Modifier.height(scaled(10).dp))
}

// One leaderboard row: rank, picture, flag, name in the player's colour, score and games played. The own row is lit.
@Composable
fun LeaderboardElement(appViewModel: AppViewModel, item: PlayerTournamentScore, tournament: Tournament, rank: Int, isMe: Boolean) {
    // Same fallback as ColorParser.parse: any exception from parseColor, for a malformed or
    // missing userColor, leaves the name white.
    val nameColor = runCatching { Color(android.graphics.Color.parseColor(item.userColor)) }.getOrDefault(Color.White)
    // A two-letter country code becomes its flag: each letter maps to a regional indicator symbol.
    val flag = item.countryCode.uppercase().takeIf { it.length == 2 }
        ?.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }?.joinToString("") ?: ""
    // For countryCode "fr", uppercase gives "FR". 'F'-'A' is 5 and 'R'-'A' is 17, so the code
    // points are 0x1F1EB and 0x1F1F7. A code of any other length gives an empty flag, and the name
    // text then starts with a space.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isMe) appViewModel.background.value.copy(alpha = 0.6f) else Color.Transparent)
            .padding(horizontal = scaled(8).dp, vertical = scaled(4).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed width keeps names aligned whether the rank has one digit or three.
        Text("$rank", color = Color.White, fontSize = scaled(16).sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(scaled(32).dp))
        Image(painterResource(R.drawable.profile_image_default), null, Modifier.size(scaled(24).dp).clip(CircleShape))
        Spacer(Modifier.width(scaled(6).dp))
        // weight(1f) gives the name all the width left over, which pushes the score and game count
        // to the row's end.
        Text("$flag ${item.username}", color = nameColor, fontSize = scaled(16).sp, modifier = Modifier.weight(1f))
        Text("${item.score}", color = Color.White, fontSize = scaled(16).sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(scaled(6).dp))
        // Games played, shown over the tournament's maxGameCount.
        Text("${item.gameCount}/${tournament.maxGameCount}", color = Color.White, fontSize = scaled(14).sp)
    }
}
