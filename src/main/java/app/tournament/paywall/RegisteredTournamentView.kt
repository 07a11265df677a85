/*
 * Draws the screen for a tournament the player is registered in: a column of tournament figures on
 * the left, a card with a paged leaderboard on the right, and a round play button along the
 * bottom. Tournament data, leaderboard rows, loading flags and the remaining time all come from
 * TournamentViewModel, while the current player's id comes from AppViewModel.product. The first
 * leaderboard page is requested once on entry, and later pages are requested by a scroll check
 * that reads the same list state the LazyColumn uses. The play button either raises paywallBusy,
 * shows an interstitial, or navigates straight to the Waiting scene.
 */
package app.tournament.paywall

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ui.AppViewModel

import com.summitgames.president.R

import dimens.scaled

import game.Game

import ads.AdService
import ads.SoundManager

@Composable
fun RegisteredTournamentView(
    appViewModel: AppViewModel,
    viewModel: TournamentViewModel,
) {
    // Keeps the play button clickable until a game has been started from it
    val showLeaderboard = remember { mutableStateOf(true) }

    // Shared by the pagination check below and the LazyColumn in the card, so the check sees
    // exactly the rows the list has laid out.
    val listState = rememberLazyListState()

    // Requests the next leaderboard page once its last row is visible
    if (listState.layoutInfo.visibleItemsInfo.isNotEmpty() && !viewModel.loading && viewModel.hasMore && viewModel.leaderboard.value.isNotEmpty()) {
        // With 20 rows loaded, the check fires when the last visible index is 19, and it passes
        // the id of that 20th row as the cursor; the loading, hasMore and non-empty guards above
        // keep it from firing while a request is pending or after the end.
        if (listState.layoutInfo.visibleItemsInfo.last().index == viewModel.leaderboard.value.size - 1) {
            viewModel.loadLeaderboard(viewModel.leaderboard.value.last().id)
        }
    }

    // The constant key makes this run once when the view enters composition, not on every
    // recomposition; null is passed where the scroll check passes a row id.
    LaunchedEffect(true) {
        viewModel.loadLeaderboard(null)
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {

        // While the tournament is null nothing is drawn inside the box, including the play button.
        viewModel.tournament.value?.let { tournament ->
            Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.TOURNAMENT_PRICE_CURRENT),
                        color = Color.White,
                        fontSize = scaled(18).sp,
                        fontWeight = FontWeight.Bold
                    )

                    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(R.drawable.ic_trophy_gold),
                            contentDescription = null,
                            modifier = Modifier.size(scaled(20).dp, scaled(20).dp),
                        )

                        Spacer(modifier = Modifier.width(scaled(4).dp))
                        Text(
                            text = tournament.reward.toString(),
                            color = Color.White,
                            fontSize = scaled(16).sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    Spacer(modifier = Modifier.height(scaled(10).dp))
                    Text(
                        text = stringResource(R.string.TOURNAMENT_TIME_REMAINING),
                        color = Color.White,
                        fontSize = scaled(18).sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = viewModel.timeRemaining,
                        color = Color.White,
                        fontSize = scaled(16).sp,
                        fontWeight = FontWeight.Normal
                    )
                    Spacer(modifier = Modifier.height(scaled(12).dp))
                    Text(
                        text = stringResource(R.string.TOURNAMENT_NB_GAME_PLAYED),
                        color = Color.White,
                        fontSize = scaled(18).sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Shows progress as played over allowed, for example 3 of 5 games gives "3 /
                    // 5".
                    val playedGames = "${tournament.gameCount} / ${tournament.maxGameCount}"
                    Text(
                        text = playedGames,
                        color = Color.White,
                        fontSize = scaled(16).sp,
                        fontWeight = FontWeight.Normal
                    )
                    Spacer(modifier = Modifier.height(scaled(12).dp))
                    Text(
                        text = stringResource(R.string.TOURNAMENT_NB_PLAYERS),
                        color = Color.White,
                        fontSize = scaled(18).sp,
                        fontWeight = FontWeight.Bold
                    )

                    Text(
                        text = tournament.playerCount.toString(),
                        color = Color.White,
                        fontSize = scaled(16).sp,
                        fontWeight = FontWeight.Normal
                    )
                }

                // Sized from the box's constraints rather than fixed values, for example an 800 by
                // 400 dp box gives a 400 by 220 dp card.
                Card(
                    modifier = Modifier
                        .size((this@BoxWithConstraints.maxWidth.value * 0.5).toFloat().dp, (this@BoxWithConstraints.maxHeight.value * 0.55).toFloat().dp)
                        .clip(RoundedCornerShape(10)),
                    backgroundColor = Color.Black.copy(alpha = 0.4f),
                ) {
                    val playerScore = appViewModel.product.value
                    // The list is only composed once the player value is known; until then the
                    // card stays empty and the pagination check cannot fire, since no items are
                    // visible.
                    playerScore?.let { score ->
                        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                            // Rank is the list position plus one, and the last argument highlights
                            // the row whose id matches the current player's.
                            itemsIndexed(
                                items = viewModel.leaderboard.value
                            ) { index, item ->
                                LeaderboardElement(
                                    appViewModel,
                                    item,
                                    tournament,
                                    index + 1,
                                    item.id == score.id
                                )
                            }
                        }
                    }
                }
            }

            // Filling the whole box with bottom arrangement overlays the button on the row above,
            // and the trailing spacer keeps it off the bottom edge.
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
                // Clipping comes before the border and click handling so the ripple and the
                // outline follow the circle, and padding comes after clickable so the padded area
                // also takes taps.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .border(scaled(3).dp, Color.White, CircleShape)
                        .clickable(enabled = showLeaderboard.value) {
                            SoundManager.instance.playClick()
                            viewModel.tournament.value?.let { current ->
                                // Only start a game while the tournament still allows more games
                                if (current.gameCount < current.maxGameCount) {
                                    // When this is true the click only sets paywallBusy; the
                                    // tournament id is not stored and the button stays enabled.
                                    if (AdService.instance.shouldShowInterstitial()) {
                                        appViewModel.paywallBusy.value = true
                                    } else if (!AdService.instance.isAdCooldownActive() && AdService.instance.isInterstitialReady()) {
                                        // The tournament id is placed on Game.instance before the
                                        // interstitial is shown, then the button is disabled so a
                                        // second tap cannot start another game.
                                        Game.instance.tournamentId = viewModel.tournament.value?.id
                                        AdService.instance.showInterstitial()
                                        showLeaderboard.value = false
                                    } else {
                                        // Without a ready interstitial, or while the cooldown is
                                        // active, the id is stored the same way and the view moves
                                        // directly to the Waiting scene.
                                        Game.instance.tournamentId = viewModel.tournament.value?.id
                                        appViewModel.navigate(AppViewModel.Scene.Waiting)
                                        showLeaderboard.value = false
                                    }
                                }
                            }
                        }
                        .padding(top = scaled(10).dp, bottom = scaled(10).dp, start = scaled(32).dp, end = scaled(32).dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.TOURNAMENT_PLAY),
                        color = Color.White,
                        fontSize = scaled(18).sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.height(scaled(20).dp))
            }
        }
    }
}
