/*
 * Draws one player's seat at the table: an avatar with optional dealer and title badges, the name
 * with a turn marker, a trophy score in tournament-based modes, a rank label with card count, and
 * overlays for a turn timer ring, a pass marker and a reaction icon. Table-wide facts (mode,
 * dealer index) come from Game.instance. Per-player live values come from player.viewModel. Each
 * is read during composition to choose what is drawn and how it is styled.
 */
package app.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.AppViewModel
import com.summitgames.president.R
import dimens.scaled
import app.core.PlayerType
import app.prefs.GamePlayer
import game.Game
import game.GameMode
import util.ColorHelper
import util.ResourceHelper

@Composable
fun PlayerSeat(
	appViewModel: AppViewModel,
	gameViewModel: GameViewModel,
	player: GamePlayer,
	modifier: Modifier = Modifier
)
{
	val defaultAvatarID = R.drawable.profile_image_default

	// remember has no keys, so this is worked out once and kept while the seat stays in
	// composition; later changes to player.type or the game mode do not update it. A non-human
	// player outside Tournament or Multiplayer mode gets the default avatar and no title badge.
	val showInfoPanel = remember { player.type == PlayerType.Human || Game.instance.mode == GameMode.Tournament || Game.instance.mode == GameMode.Multiplayer }

	// When the panel is hidden, -1 stands for no badge, which the check at the title image skips.
	val playerTitleID = if (showInfoPanel) ResourceHelper.getTitleBadge(player.role.name.lowercase(), LocalContext.current) else -1
	val avatarID = if (showInfoPanel) ResourceHelper.getAvatar(player.avatar, LocalContext.current) else defaultAvatarID

	// The column and the overlays below share this Box, so later children (timer ring, pass
	// marker, reaction) draw on top of the column.
	Box(modifier = modifier)
	{
		Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center)
		{
			// Info
			var infoConstraints: Modifier = Modifier

			if (Game.instance.deal.dealerIndex == player.seatIndex)
			{
				// The 25-wide dealer badge sits left of the avatar, so shifting the row left by
				// about half of it (12) keeps the avatar near the seat's center.
				infoConstraints = Modifier.offset(x = -scaled(12).dp)
			}

			Row(modifier = Modifier.then(infoConstraints), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically)
			{
				if (Game.instance.deal.dealerIndex == player.seatIndex)
				{
					Image(
						painter = painterResource(id = R.drawable.dealer_badge_filled),
						contentDescription = null,
						modifier = Modifier.size(width = scaled(25).dp, height = scaled(25).dp)
					)
				}

				Box()
				{
					Image(
						painter = painterResource(id = avatarID),
						contentDescription = null,
						modifier = Modifier.size(width = scaled(60).dp, height = scaled(60).dp)
					)

					if (playerTitleID >= 0)
					{
						// align places the badge at the avatar's bottom-end corner, then offset
						// pushes it 5 right and 5 down so it hangs past the avatar's edge.
						Image(
							painter = painterResource(id = playerTitleID),
							contentDescription = null,
							modifier = Modifier.align(Alignment.BottomEnd).size(width = scaled(25).dp, height = scaled(25).dp).offset(scaled(5).dp, scaled(5).dp)
						)
					}
				}
			}

			Spacer(modifier = Modifier.height(scaled(4).dp))

			// Name
			var nameConstraints: Modifier = Modifier

			if (player.viewModel.turnActive.value)
			{
				// The turn marker plus its spacer add 18 + 2 = 20 of width on the left, so a shift
				// of 10 keeps the name itself centered.
				nameConstraints = Modifier.offset(x = -scaled(10).dp)
			}

			Row(modifier = Modifier.then(nameConstraints), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically)
			{
				if (player.viewModel.turnActive.value)
				{
					Image(
						painter = painterResource(id = R.drawable.invite_mark),
						contentDescription = null,
						modifier = Modifier.size(width = scaled(18).dp, height = scaled(18).dp)
					)

					Spacer(modifier = Modifier.width(scaled(2).dp))
				}

				Text(
					text = player.name,
					color = ColorHelper.getLevelColor(player.rank),
					fontSize = scaled(16).sp,
					fontWeight = FontWeight.Bold,
					maxLines = 1
				)
			}

			// Win Count
			if (Game.instance.mode.isTournamentBased())
			{
				Row(verticalAlignment = Alignment.CenterVertically)
				{
					Image(
						painter = painterResource(id = R.drawable.trophy_score),
						contentDescription = null,
						modifier = Modifier.size(width = scaled(15).dp, height = scaled(15).dp)
					)

					Spacer(modifier = Modifier.width(scaled(4).dp))

					Text(
						text = player.score.toString(),
						color = Color.Yellow,
						fontSize = scaled(16).sp,
						fontWeight = FontWeight.Bold
					)
				}
			}

			Spacer(modifier = Modifier.height(scaled(4).dp))

			// Turn Timer
			Row(verticalAlignment = Alignment.CenterVertically)
			{
				if (player.viewModel.getRankName().isNotEmpty())
				{
					// A card count of 0 means the player holds no cards: the rank then shows in
					// bold yellow at size 12. Otherwise it shows in italic white at alpha 102 of
					// 255 (about 40%) at size 11.
					Text(
						text = player.viewModel.getRankName(),
						color = if (player.viewModel.cardCount.value == 0) Color.Yellow else Color(255, 255, 255, 102),
						fontSize = (if (player.viewModel.cardCount.value == 0) scaled(12) else scaled(11)).sp,
						fontStyle = if (player.viewModel.cardCount.value == 0) FontStyle.Normal else FontStyle.Italic,
						fontWeight = if (player.viewModel.cardCount.value == 0) FontWeight.Bold else FontWeight.Normal
					)

					Spacer(modifier = Modifier.width(scaled(4).dp))
				}

				// The count is shown in parentheses, e.g. "(7)".
				Text(
					text = "(" + player.viewModel.cardCount.value + ")",
					color = Color.White,
					fontSize = scaled(14).sp,
					fontWeight = FontWeight.Bold
				)
			}
		}

		// Turn timer progress ring
		if (player.viewModel.progressRunning.value)
		{
			// Size is applied before offset, so the 15-square ring is moved 15 right and 5 down
			// from the Box's top-start corner.
			Box(modifier = Modifier.size(width = scaled(15).dp, height = scaled(15).dp).offset(scaled(15).dp, scaled(5).dp))
			{
				// A full ring at 30% alpha is drawn first as a track, so the arc drawn next shows
				// how much of the timer remains against it.
				CircularProgressIndicator(
					progress = 1.0f,
					modifier = Modifier.size(width = scaled(15).dp, height = scaled(15).dp),
					color = Color.Yellow.copy(alpha = 0.3f),
					strokeWidth = scaled(3).dp
				)

				// progress is converted to Float for the indicator, which draws a fraction from 0
				// to 1.
				CircularProgressIndicator(
					progress = player.viewModel.progress.value.toFloat(),
					modifier = Modifier.size(width = scaled(15).dp, height = scaled(15).dp),
					color = Color.Yellow,
					strokeWidth = scaled(3).dp
				)
			}
		}

		// Pass indicator
		if (player.viewModel.passShown.value)
		{
			// Anchored at top center, then moved 12 right and 18 up so the marker overlaps the top
			// edge of the seat.
			Box(modifier = Modifier.offset(scaled(12).dp, -scaled(18).dp).align(Alignment.TopCenter))
			{
				// A yellow-tinted image sits behind the PASS label, and both are centered in the
				// same box.
				Image(
					painter = painterResource(id = 2131231186),
					contentDescription = null,
					modifier = Modifier.size(width = scaled(50).dp, height = scaled(50).dp).align(Alignment.Center),
					colorFilter = ColorFilter.tint(Color.Yellow)
				)

				Text(
					text = stringResource(R.string.PASS),
					modifier = Modifier.align(Alignment.Center),
					color = Color.Black,
					fontSize = scaled(12).sp,
					fontWeight = FontWeight.Bold
				)
			}
		}

		// The reaction icon appears only while a reaction value is set. When the pass marker is
		// also shown, the icon is moved 30 down so the two do not overlap.
		player.viewModel.reaction.value?.let { value ->
			Image(
				painter = painterResource(id = ResourceHelper.getIcon(value, LocalContext.current)),
				contentDescription = null,
				modifier = Modifier.size(width = scaled(30).dp, height = scaled(30).dp).align(Alignment.TopCenter).offset(y = if (player.viewModel.passShown.value) scaled(30).dp else 0.dp)
			)
		}
	}
}
