/*
 * Draws the in-game screen for a four-seat card table and wires its buttons to the game, ad and
 * multiplayer singletons. On entry it logs the screen and copies the current round from
 * `Game.instance.deal` into `GameViewModel`. On leaving it clears the game's scene and resets that
 * view model. Each frame it places the four player seats around the centre and draws the board. It
 * then shows at most one action panel, chosen by flags in `GameViewModel`, and lays fading
 * overlays and a quit dialog on top, all driven by the same view model's state.
 */
package app.ui2

import ads.AdService
import ads.Analytics
import ads.MultiplayerManager
import ads.SoundManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui.AppViewModel
import board.GameBoard
import boardstyle.BoardStyle
import com.summitgames.president.R
import game.Game
import game.GameMode
import app.prefs.GamePlayer
import app.prefs.GameRules
import dimens.scaled
import online.OnlineIndicator
import pending.PendingActions
import play.PlayActions
import score.ui.GameScoreFooter
import score.ui.GameScoreView

@Composable
fun GameView(
    appViewModel: AppViewModel,
    gameViewModel: GameViewModel = viewModel(),
    gameBoardViewModel: GameBoardViewModel = viewModel(),
) {
    // The key `true` never changes, so the screen is logged once each time this composable enters
    // composition, not on every recomposition.
    LaunchedEffect(true) { Analytics.instance.logScreen("game_view", "GameView") }

    // The constant key makes the setup run once per entry. `onDispose` runs when the view leaves
    // composition, so the scene is detached and the view model is reset before the next game
    // reuses it.
    DisposableEffect(true) {
        gameViewModel.dealNumber.value = Game.instance.deal.currentRound
        onDispose {
            Game.instance.scene = null
            gameViewModel.resetState()
        }
    }

    // The leave button and the online indicator share this size, so both scale together.
    val iconSize = scaled(35).dp
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // These are the box's width and height in dp as plain floats; the seat offsets below are
        // computed from them.
        val w = maxWidth.value
        val h = maxHeight.value

        val players = Game.instance.deal.players
        // With fewer than four players no seats are drawn. Each cast below throws if a player is
        // not a `GamePlayer`.
        if (players.size >= 4) {
            val human = players[0] as GamePlayer
            val south = players[1] as GamePlayer
            val west  = players[2] as GamePlayer
            val north = players[3] as GamePlayer

            // Seats are positioned relative to the centre of the table
            PlayerSeat(
                appViewModel,
                gameViewModel,
                human,
                Modifier
                    .align(Alignment.Center)
                    .size(GameViewModel.cardSize.width.dp, GameViewModel.cardSize.height.dp)
                    .offset(x = (-w / 2 + GameViewModel.cardSize.width / 2 + GameViewModel.cardMargin).dp)
                    .offset(y = (h / 2 - GameViewModel.cardSize.height / 2 - GameViewModel.cardMargin).dp),
            )
            // Its y offset is -(0.65h - 0.5h) = -0.15h, so with h = 800 this seat sits 120dp above
            // centre. It shares the first seat's left-edge x.
            PlayerSeat(
                appViewModel,
                gameViewModel,
                south,
                Modifier
                    .align(Alignment.Center)
                    .size(GameViewModel.cardSize.width.dp, GameViewModel.cardSize.height.dp)
                    .offset(x = (-w / 2 + GameViewModel.cardSize.width / 2 + GameViewModel.cardMargin).dp)
                    .offset(y = -(0.65 * h - h / 2).dp),
            )
            // Its x offset is 0.7w - 0.5w = 0.2w and its y offset is -0.28h. With w = 400 and h =
            // 800 the seat lands 80dp right of centre and 224dp above it.
            PlayerSeat(
                appViewModel,
                gameViewModel,
                west,
                Modifier
                    .align(Alignment.Center)
                    .size(GameViewModel.cardSize.width.dp, GameViewModel.cardSize.height.dp)
                    .offset(x = (w * 0.7 - w / 2).dp)
                    .offset(y = -(0.78 * h - h / 2).dp),
            )
            // With no y offset this seat stays vertically centred. Its x is pushed to the right
            // edge, inset by one and a half card margins.
            PlayerSeat(
                appViewModel,
                gameViewModel,
                north,
                Modifier
                    .align(Alignment.Center)
                    .size(GameViewModel.cardSize.width.dp, GameViewModel.cardSize.height.dp)
                    .offset(x = (w / 2 - GameViewModel.cardSize.width / 2 - GameViewModel.cardMargin * 1.5).dp),
            )
        }

        // Boards
        GameBoard(appViewModel, gameBoardViewModel, BoardStyle())

        // Actions

        when {
            // `when` takes the first true branch, so if several flags are set, play beats token,
            // then reaction, then hand, then pending cards. When none is set, no action panel is
            // drawn.
            gameViewModel.playEnabled.value -> PlayActions(appViewModel, gameViewModel, -scaled(5).toInt())
            gameViewModel.tokenEnabled.value -> TokenDrawActions(appViewModel, gameViewModel, -scaled(5).toInt())
            gameViewModel.reactEnabled.value -> ReactionActions(appViewModel, gameViewModel, -scaled(5).toInt())
            gameViewModel.handEnabled.value -> HandActions(appViewModel, gameViewModel, -scaled(5).toInt())
            gameViewModel.pendingCards.value != null -> PendingActions(appViewModel, gameViewModel, -scaled(5).toInt())
        }

        // Leave button: online games ask for confirmation first
        Image(
            painter = painterResource(2131231155),
            contentDescription = null,
            modifier = Modifier
                .size(iconSize, iconSize)
                .offset(scaled(25).dp, scaled(15).dp)
                .clickable {
                    // The click sound plays before either branch, so both quitting paths give the
                    // same feedback.
                    SoundManager.instance.playClick()
                    // Online games only open the confirmation dialog here. Offline games leave at
                    // once with no prompt.
                    if (Game.instance.mode.isOnline) {
                        gameViewModel.showQuitDialog.value = true
                    } else {
                        appViewModel.goBack()
                    }
                },
        )

        // The title is filled with the deal number copied on entry and the rule's round count. The
        // cast throws if the rule is not a `GameRules`.
        Text(
            text = stringResource(
                R.string.ANIMATED_SCORE_TITLE,
                gameViewModel.dealNumber.value,
                (Game.instance.rule as GameRules).roundCount,
            ),
            modifier = Modifier.offset(scaled(100).dp, scaled(17).dp),
            color = Color.White,
            fontSize = scaled(20).sp,
            fontWeight = FontWeight.Bold,
        )

        // The indicator is anchored to the bottom-right corner, then moved 50 units left and 90
        // units up (scaled).
        if (Game.instance.mode.isOnline) {
            OnlineIndicator(
                gameViewModel,
                Modifier
                    .size(iconSize, iconSize)
                    .align(Alignment.BottomEnd)
                    .offset(-scaled(50).dp, -scaled(90).dp),
            )
        }

        // These overlays come after the board and seats in the box, so they are drawn above them.
        // Each fades in or out when its `GameViewModel` flag flips.
        AnimatedVisibility(
            visible = gameViewModel.showClosingEqualize.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = GameViewLambdas.closingEqualizeLambda,
        )
        AnimatedVisibility(
            visible = gameViewModel.showForceEqualize.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = GameViewLambdas.forceEqualizeLambda,
        )
        AnimatedVisibility(
            visible = gameViewModel.showResults.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = GameViewLambdas.scoreViewLambda,
        )
        // The revolution and clear notices use inline text rather than the shared lambdas.
        AnimatedVisibility(
            visible = gameViewModel.showRevolutionNotice.value,
            enter = fadeIn(),
            exit = fadeOut(),
        ) { Text("Revolution") }
        AnimatedVisibility(
            visible = gameViewModel.showClearNotice.value,
            enter = fadeIn(),
            exit = fadeOut(),
        ) { Text("Clear") }
        AnimatedVisibility(
            visible = gameViewModel.showRanking.value,
            enter = fadeIn(),
            exit = fadeOut(),
            content = GameViewLambdas.scoreFooterLambda,
        )

        // Dialogs
        if (gameViewModel.showQuitDialog.value) {
            // Tapping outside or choosing "no" only hides the dialog; the game keeps running.
            AlertDialog(
                onDismissRequest = { gameViewModel.showQuitDialog.value = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            gameViewModel.showQuitDialog.value = false
                            if (Game.instance.mode != GameMode.Multiplayer && Game.instance.mode != GameMode.Tournament) {
                                // Friendly games clear only the friendly listeners. Other modes
                                // that are neither Multiplayer nor Tournament clear nothing.
                                if (Game.instance.mode == GameMode.Friendly) {
                                    MultiplayerManager.instance.setFriendlyMatchListener(null)
                                    MultiplayerManager.instance.setFriendlyMessageListener(null)
                                }
                            } else {
                                // This branch is reached only for Multiplayer and Tournament
                                // modes, which clear the general match and message listeners.
                                MultiplayerManager.instance.setMatchListener(null)
                                MultiplayerManager.instance.setMessageListener(null)
                            }
                            if (!AdService.instance.isAdCooldownActive() && AdService.instance.isInterstitialReady() && Game.instance.mode.isOnline) {
                                // The interstitial is shown only when no cooldown is active, an ad
                                // is ready and the mode is online. On this path `goBack` is not
                                // called here.
                                AdService.instance.showInterstitial()
                            } else {
                                // Reached when any of the three ad conditions fails, for example a
                                // Friendly online game with no interstitial loaded.
                                appViewModel.goBack()
                            }
                        },
                        colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value),
                        content = GameViewLambdas.yesButtonLambda,
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { gameViewModel.showQuitDialog.value = false },
                        colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value),
                        content = GameViewLambdas.noButtonLambda,
                    )
                },
                text = GameViewLambdas.leaveGameLambda,
            )
        }

    }
}
