/*
 * Builds the private-room screens from one shared GarreVoViewModel. The list loads the rooms when
 * it is first shown. Tapping a room records it in the view model and opens its player list, from
 * which a join is requested. The waiting room gives the master accept, reject and fill controls.
 * Create and resume are dialogs drawn over the scene through a private Dialog that blocks taps
 * beneath it.
 */
package online.garrevo

import ads.GameStateHolder
import ads.SoundManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.network.PlayerStatus
import app.ui.AppViewModel
import app.ui.AppViewModel.Scene
import app.waiting.WaitingViewModel
import com.summitgames.president.R
import components.RuleToggleRow
import kotlinx.coroutines.launch

/**
 * The private rooms (GarreVo scenes): the list with join, the room's players, the room itself and
 * the create overlay; all share one GarreVoViewModel. ResumeView is the overlay offering to resume
 * a dropped match or room.
 */
@Composable
fun GarreVoView(app: AppViewModel, vm: GarreVoViewModel) {
    // This scope is tied to the composition, so a refresh started by the button is cancelled if
    // the view leaves.
    val scope = rememberCoroutineScope()
    // Keyed on a constant, the effect runs once when the view enters composition, not on each
    // recomposition.
    LaunchedEffect(true) {
        // A room whose game was left running is offered for resume.
        if (GameStateHolder.instance.savedRoomId != null && !vm.isResumable) vm.resumeGame()
        vm.getPrivateGames()
    }
    Column(Modifier.fillMaxSize().background(app.background.value).padding(16.dp)) {
        Title(stringResource(R.string.PRIVATE_GAMES))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = {
                SoundManager.instance.playClick()
                vm.resetRoomName()
                app.overlay.value = Scene.GarreVoCreate
            }) { Text(stringResource(R.string.PRIVATE_GAME_CREATE)) }
            Button(onClick = { scope.launch { vm.getPrivateGames() } }) { Text(stringResource(R.string.PRIVATE_GAME_REFRESH)) }
        }
        Spacer(Modifier.height(12.dp))
        if (!vm.firstLoad.value && vm.games.value.isEmpty()) Line(stringResource(R.string.PRIVATE_GAME_EMPTY))
        LazyColumn {
            items(vm.games.value) { g ->
                Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).background(Color(0x33000000)).clickable {
                    SoundManager.instance.playClick()
                    // reset runs before the room id and current game are set, so the values for
                    // the tapped room are written after the reset and are not cleared by it.
                    vm.reset()
                    vm.setRoomId(g.id)
                    vm.currentGame.value = g
                    app.navigate(Scene.GarreVoPlayers)
                }.padding(10.dp)) {
                    Text(g.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // When no master is found for the room, the host line shows an empty name.
                    Line(stringResource(R.string.PRIVATE_GAME_HOST, vm.findMaster(g)?.username ?: ""))
                    // Shows the joined count against the room's slots, for example 2 players of 4
                    // slots.
                    Line(stringResource(R.string.PRIVATE_GAME_SLOTS, g.players.size, g.slots))
                }
            }
        }
    }
}

@Composable
fun GarreVoPlayersView(app: AppViewModel, vm: GarreVoViewModel) {
    // When currentGame is null, the title is empty, no players are listed and no join button
    // appears.
    val game = vm.currentGame.value
    Column(Modifier.fillMaxSize().background(app.background.value).padding(16.dp)) {
        Title(game?.name ?: "")
        game?.players?.forEach { Line(it.username) }
        Spacer(Modifier.height(16.dp))
        // While a join request is pending the button is replaced by a notice, so this screen
        // offers no second request until joinPending turns false.
        if (vm.joinPending.value) {
            Line(stringResource(R.string.PRIVATE_GAME_JOIN_PENDING))
        } else if (game != null) {
            Button(onClick = { SoundManager.instance.playClick(); vm.requestJoin() }) { Text(stringResource(R.string.PRIVATE_GAME_JOIN)) }
        }
    }
}

@Composable
fun GarreVoWaitingView(app: AppViewModel, vm: GarreVoViewModel) {
    Column(Modifier.fillMaxSize().background(app.background.value).padding(16.dp)) {
        Title(vm.currentGame.value?.name ?: "")
        for (p in vm.players) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Line(p.username)
                // Join requests wait in the list until the host answers.
                if (vm.isMaster() && p.isWaiting) {
                    Button(onClick = { vm.acceptPlayer(p.id) }) { Text(stringResource(R.string.PRIVATE_GAME_ACCEPT)) }
                    Button(onClick = { vm.rejectPlayer(p.id) }) { Text(stringResource(R.string.PRIVATE_GAME_REJECT)) }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Only the master sees the fill button; every other player sees a line saying to wait for
        // the host.
        if (vm.isMaster()) {
            // The button is disabled while fillRequested is true, so further taps cannot call
            // fillGame once that flag is set.
            Button(onClick = { SoundManager.instance.playClick(); vm.fillGame() }, enabled = !vm.fillRequested.value) {
                Text(stringResource(R.string.PRIVATE_GAME_FILL))
            }
        } else {
            Line(stringResource(R.string.PRIVATE_GAME_WAIT_HOST))
        }
        Spacer(Modifier.height(8.dp))
        // The room is left and its stored name cleared before going back, so both view model calls
        // happen before the scene changes.
        Button(onClick = {
            SoundManager.instance.playClick()
            vm.leave()
            vm.resetRoomName()
            app.goBack()
        }) { Text(stringResource(R.string.PRIVATE_GAME_LEAVE)) }
    }
}

@Composable
fun GarreVoCreateView(app: AppViewModel, vm: GarreVoViewModel) {
    Dialog {
        Title(stringResource(R.string.PRIVATE_GAME_CREATE))
        // The text is kept in vm.gameName rather than in local state; the list's create button
        // calls resetRoomName before opening this dialog.
        TextField(vm.gameName.value, { vm.gameName.value = it }, label = { Text(stringResource(R.string.PRIVATE_GAME_NAME)) })
        Spacer(Modifier.height(8.dp))
        Line(stringResource(R.string.AILEVEL))
        // Offers three levels from easy to hard, with vm.computerLevel as the current selection;
        // the chosen entry goes to setComputerLevel.
        RuleToggleRow(
            listOf(stringResource(R.string.AI_EASY), stringResource(R.string.AI_NORMAL), stringResource(R.string.AI_HARD)),
            vm.computerLevel.value, 16, app.background.value, app.background.value, app.background.value, Color.White,
            onSelect = { vm.setComputerLevel(it) },
        )
        // While creating is true, a connecting line shows and the create button below is disabled,
        // so repeated taps do not call createGame again.
        if (vm.creating.value) Line(stringResource(R.string.CONNECTING))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { SoundManager.instance.playClick(); vm.createGame() }, enabled = !vm.creating.value) {
                Text(stringResource(R.string.PRIVATE_GAME_CREATE_OK))
            }
            // Cancel only clears the overlay; the typed name stays in vm.gameName.
            Button(onClick = { app.clearOverlay() }) { Text(stringResource(R.string.ONLINE_CANCEL)) }
        }
    }
}

/**
 * Shown when a dropped match (waiting room) or room (GarreVo) reconnects: resume closes the
 * overlay, give up drops the stored match and leaves the game.
 */
@Composable
fun ResumeView(app: AppViewModel, garreVo: GarreVoViewModel) {
    Dialog {
        Title(stringResource(R.string.RESUME_TITLE))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { SoundManager.instance.playClick(); app.clearOverlay() }) { Text(stringResource(R.string.RESUME)) }
            // Give up aborts the private room when the room view model is resumable, and otherwise
            // fails the waiting room if PlayerStatus's listener is one; with neither, only the
            // overlay closes. Going back happens only when the Game scene lies underneath.
            Button(onClick = {
                SoundManager.instance.playClick()
                if (garreVo.isResumable) garreVo.abortGame() else (PlayerStatus.instance.listener as? WaitingViewModel)?.fail()
                app.clearOverlay()
                if (app.scene.value == Scene.Game) app.goBack()
            }) { Text(stringResource(R.string.GIVE_UP)) }
        }
    }
}

@Composable
private fun Dialog(content: @Composable () -> Unit) {
    // The full-screen dim box takes clicks with an empty handler, so taps outside the panel never
    // reach the scene beneath.
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(enabled = true) {}, contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(320.dp).background(Color(0xFF2E3B4E)).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { content() }
    }
}

/**
 * Shared white text styles: titles at 22 sp bold with space below, lines at 16 sp with even
 * padding.
 */
@Composable
private fun Title(text: String) =
    Text(text, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))

@Composable
private fun Line(text: String) = Text(text, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(4.dp))
