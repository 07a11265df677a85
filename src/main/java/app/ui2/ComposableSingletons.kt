/*
 * Holds fixed composable lambdas that other code passes in as screen content: route bodies that
 * run in AnimatedContentScope and take a NavBackStackEntry, and overlay bodies that run in
 * AnimatedVisibilityScope. Because they live in an object, each lambda is created once and the
 * same instance is reused on every recomposition. No route reads its back-stack entry. Several
 * bodies add a screen model from viewModel(), which creates or reuses a ViewModel from the current
 * ViewModelStoreOwner. The ad-click overlay ties a full-screen tap to an analytics event and then
 * to ad dismissal.
 */
package app.ui2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import app.ui.AppViewModel
import app.ui.editplayer.PlayerView
import history.HistoryView
import menu.MenuView
import play.PlayView
import scoreboard.ScoreBoardView
import ads.AdService
import ads.Analytics
import app.settings.SettingsView
import app.settings.SettingsViewModel
import app.shop.ShopView
import app.shop.ShopViewModel
import stats.StatsView
import tournament.AdMessageBanner
import app.tournament.paywall.PaywallView
import app.tournament.paywall.TournamentView
import app.tournament.paywall.TournamentViewModel
import app.waiting.WaitingView
import app.waiting.WaitingViewModel

/** The route bodies and overlays of AppView. */
object ComposableSingletons {
    // Every entry here passes the same AppViewModel.instance.
    val homeContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MenuView(AppViewModel.instance)
    }
    // For the Online scene this shows PlayView.
    val onlineContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PlayView(AppViewModel.instance)
    }
    val localContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        HistoryView(AppViewModel.instance)
    }
    // For the Tournament scene this shows TournamentView. Its model comes from viewModel
    val tournamentContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TournamentView(AppViewModel.instance, viewModel<TournamentViewModel>())
    }
    /**
     * viewModel() is keyed by type and owner, so this WaitingViewModel outlives recompositions and
     * lasts as long as its owner.
     */
    val waitingContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WaitingView(AppViewModel.instance, viewModel<WaitingViewModel>())
    }
    // For the Rank scene this shows StatsView; HistoryView is shown by
    // localContent.
    val rankContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        StatsView(AppViewModel.instance)
    }
    val profileContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PlayerView(AppViewModel.instance)
    }
    /**
     * Unlike the other entries, this one passes nothing to ScoreBoardView.
     */
    val tournamentResultOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        ScoreBoardView()
    }
    val settingsOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        SettingsView(AppViewModel.instance, viewModel<SettingsViewModel>())
    }
    val shopOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        ShopView(AppViewModel.instance, viewModel<ShopViewModel>())
    }
    val paywallOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        PaywallView(AppViewModel.instance)
    }
    /**
     * adMessage.value is read each time this body composes, so the banner gets whatever message is
     * current at that moment.
     */
    val adMessageOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        AdMessageBanner(AppViewModel.instance, AppViewModel.instance.adMessage.value)
    }
    /**
     * Used as the Surface content in adClickOverlay, so the white bold text sits centered on a
     * black full-screen background.
     */
    val tapToCloseText: @Composable () -> Unit = {
        // Full-size box holding the centered tap-to-close text
        Box(Modifier.fillMaxSize()) {
            Text(stringResource(com.summitgames.president.R.string.TAP_TO_CLOSE), Modifier.align(Alignment.Center),
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
    /**
     * Taps only register while busy.value is true; when it is false the clickable is disabled and
     * the black surface does not react to taps.
     */
    val adClickOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        Surface(Modifier.fillMaxSize().clickable(enabled = AppViewModel.instance.busy.value) {
            // The event is logged before handleAdDismissed runs, so it is recorded even if
            // dismissing the ad removes this overlay.
            Analytics.instance.logEvent("on_ad_background_click")
            AdService.instance.handleAdDismissed()
        }, color = Color.Black, content = tapToCloseText)
    }
}
