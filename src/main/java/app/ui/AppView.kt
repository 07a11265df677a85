/*
 * Builds the app's root screen: a Scaffold whose body is a NavHost holding every scene route, with
 * overlay layers drawn above it, and whose bottom bar holds the ad banner. AppView hands its
 * NavController to AppViewModel, so navigation goes through the view model. It also runs
 * initialize() once per entry into composition and sets accountDone when that returns. Splash
 * waits for that flag, and for pending to be false, before going Home. Most overlays follow
 * AppViewModel.overlay, while the paywall, ad message and ad-click layers follow their own state.
 */
package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import ads.AdBanner
import app.ui.AppViewModel.Scene
import app.ui.linkupdate.LinkView
import app.ui2.ComposableSingletons
import app.ui2.GameView
import com.summitgames.president.R
import online.garrevo.GarreVoCreateView
import online.garrevo.GarreVoPlayersView
import online.garrevo.GarreVoView
import online.garrevo.GarreVoViewModel
import online.garrevo.GarreVoWaitingView
import online.garrevo.ResumeView

/** The app's frame: the scenes of AppViewModel in a NavHost, the overlays above them, the snackbar and the banner. */
@Composable
fun AppView(appViewModel: AppViewModel, restoring: Boolean) {
    // The controller is remembered, but it is assigned to the view model on every composition, so
    // navigate() and goBack() always act on the controller currently in use.
    val navController = rememberNavController()
    appViewModel.navController = navController
    // One per activity: the private game routes and their overlays share it.
    val garreVoViewModel: GarreVoViewModel = viewModel()
    // accountDone is remembered but not saved, so after the activity is recreated it is false
    // again until initialize() returns.
    var accountDone by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        appViewModel.initialize(restoring)
        // This runs only after initialize() returns. If initialize() throws, accountDone stays
        // false and Splash keeps showing its spinner.
        accountDone = true
    }
    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = appViewModel.snackbar.value),
        backgroundColor = appViewModel.background.value,
        bottomBar = { AdBanner.instance.Content() }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Splash is the start route, so Splash decides when to move to Home.
            NavHost(navController, startDestination = Scene.Splash.route) {
                composable(Scene.Splash.route) { Splash(appViewModel, accountDone) }
                // These routes take prebuilt content lambdas, while the routes below build their
                // content here and pass in the view models they need.
                composable(Scene.Home.route, content = ComposableSingletons.homeContent)
                composable(Scene.Online.route, content = ComposableSingletons.onlineContent)
                composable(Scene.Local.route, content = ComposableSingletons.localContent)
                composable(Scene.Tournament.route, content = ComposableSingletons.tournamentContent)
                composable(Scene.Waiting.route, content = ComposableSingletons.waitingContent)
                composable(Scene.Rank.route, content = ComposableSingletons.rankContent)
                composable(Scene.EditPlayer.route, content = ComposableSingletons.profileContent)
                composable(Scene.GarreVo.route) { GarreVoView(appViewModel, garreVoViewModel) }
                composable(Scene.GarreVoWaiting.route) { GarreVoWaitingView(appViewModel, garreVoViewModel) }
                composable(Scene.GarreVoPlayers.route) { GarreVoPlayersView(appViewModel, garreVoViewModel) }
                composable(Scene.Link.route) { LinkView(appViewModel) }
                composable(Scene.About.route) { About(appViewModel) }
                composable(Scene.Game.route) { GameView(appViewModel) }
            }
            // After the NavHost, so that the back key reaches goBack() before the NavHost's own pop.
            BackHandler { appViewModel.goBack() }
            // overlay is read once, and each scene layer compares against it, so at most one scene
            // overlay shows at a time. The paywall, ad message and busy layers use separate state
            // and can stack on top of it. Layers emitted later are drawn above earlier ones.
            val overlay = appViewModel.overlay.value
            AnimatedVisibility(overlay == Scene.Settings, content = ComposableSingletons.settingsOverlay)
            // The paywall shows while paywallBusy (paywallBuy and a loaded ad close it) and lies under the shop it opens.
            AnimatedVisibility(appViewModel.paywallBusy.value, content = ComposableSingletons.paywallOverlay)
            AnimatedVisibility(overlay == Scene.Shop, content = ComposableSingletons.shopOverlay)
            AnimatedVisibility(overlay == Scene.TournamentResult, content = ComposableSingletons.tournamentResultOverlay)
            AnimatedVisibility(overlay == Scene.Resume) { ResumeView(appViewModel, garreVoViewModel) }
            AnimatedVisibility(overlay == Scene.GarreVoCreate) { GarreVoCreateView(appViewModel, garreVoViewModel) }
            AnimatedVisibility(overlay == Scene.ReleaseNotes) { ReleaseNotes(appViewModel) }
            AnimatedVisibility(appViewModel.adMessage.value != null, content = ComposableSingletons.adMessageOverlay)
            // Emitted last, so the ad-click layer covers the scenes and every other overlay while
            // busy is true.
            AnimatedVisibility(appViewModel.busy.value, content = ComposableSingletons.adClickOverlay)
        }
    }
}

/** Shown while initialize() does the account step; offers to create an account when there is none. */
@Composable
fun Splash(appViewModel: AppViewModel, accountDone: Boolean) {
    // Re-runs when accountDone or pending changes. The scene check stops a late run from pulling
    // the user back Home after another scene was opened. For example, with accountDone true and
    // pending true it waits, and once pending turns false it navigates.
    LaunchedEffect(accountDone, appViewModel.pending.value) {
        if (accountDone && !appViewModel.pending.value && appViewModel.scene.value == Scene.Splash) appViewModel.navigate(Scene.Home)
    }
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        // The account prompt replaces the spinner only while pending is true. The spinner also
        // stays up briefly after accountDone, until the effect above has navigated.
        if (appViewModel.pending.value) {
            Text(stringResource(R.string.NO_ACCOUNT_MESSAGE), Modifier.padding(16.dp), color = Color.White, textAlign = TextAlign.Center)
            // The effect above navigates only once pending reads false, whatever createAccount()
            // does.
            Button(onClick = { appViewModel.createAccount() }) { Text(stringResource(R.string.CREATE_ACCOUNT)) }
        } else {
            CircularProgressIndicator(Modifier.padding(24.dp), color = Color.White)
        }
    }
}

/** The About scene. */
@Composable
fun About(appViewModel: AppViewModel) {
    // The column scrolls, so the about text stays reachable on short screens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(stringResource(R.string.ABOUT), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.ABOUT_TEXT), Modifier.padding(16.dp), color = Color.White, textAlign = TextAlign.Center)
        // Goes through the same goBack() as the system back key.
        Button(onClick = { appViewModel.goBack() }) { Text(stringResource(R.string.BACK)) }
    }
}

/** The release notes overlay that initialize() shows: the title and message of this version. */
@Composable
fun ReleaseNotes(appViewModel: AppViewModel) {
    // Dims the scene underneath with 50% black and centers the card over it.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)), Alignment.Center) {
        // The width cap keeps the card narrow on tablets. clip comes before background, so the
        // white fill gets the rounded corners.
        Column(Modifier.widthIn(max = 480.dp).clip(RoundedCornerShape(16.dp)).background(Color.White).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // -1 stands for no resource, and the title or message is then left out. Each getter is
            // called twice: once for the check and once for the lookup.
            if (appViewModel.getTitleRes() != -1) Text(stringResource(appViewModel.getTitleRes()), color = Color.Black, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (appViewModel.getMessageRes() != -1) Text(stringResource(appViewModel.getMessageRes()), Modifier.padding(vertical = 16.dp), color = Color.Black)
            // Closing only clears the overlay and leaves the scene under it unchanged.
            Button(onClick = { appViewModel.clearOverlay() },
                colors = ButtonDefaults.buttonColors(backgroundColor = appViewModel.background.value, contentColor = Color.White)) {
                Text(stringResource(R.string.CLOSE))
            }
        }
    }
}
