package app.ui2

import androidx.compose.ui.platform.a1_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import app.ui.AppViewModel
import d0.k_2
import d0.l2_2
import d0.m_2
import d0.p1_2
import d2.t_2
import h1.y_2
import history.HistoryView
import menu.MenuView
import play.PlayView
import q.n_2
import scoreboard.ScoreBoardView
import ads.AdService
import services.EventLogger
import app.settings.SettingsView
import app.settings.SettingsViewModel
import app.shop.ShopView
import app.shop.ShopViewModel
import stats.StatsView
import t.m0_2
import t0.c2_2
import tournament.AdMessageBanner
import app.tournament.paywall.PaywallView
import app.tournament.paywall.TournamentView
import app.tournament.paywall.TournamentViewModel
import u1.c0_2
import waiting.WaitingView
import app.waiting.WaitingViewModel

object ComposableSingletons {
    val mainContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        1688808962,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            1688808962,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-1.<anonymous> (AppView.kt:142)"
        )
        // Every entry here passes the same AppViewModel.instance, always with the flag 8 next to
        // it.
        MenuView(
            AppViewModel.instance, composer, 8
        )
        // This closing call has the same m_2.O() guard as the opening m_2.Z call, so each Z is
        // matched by one Y; change both guards together.
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val rankingContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        1467348075,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            1467348075,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-2.<anonymous> (AppView.kt:160)"
        )
        // Under the name rankingContent this shows PlayView.
        PlayView(
            AppViewModel.instance, composer, 8
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val historyScreenContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -731783670,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -731783670,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-3.<anonymous> (AppView.kt:187)"
        )
        HistoryView(
            AppViewModel.instance, composer, 8
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val statsContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        1364051881,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            1364051881,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-4.<anonymous> (AppView.kt:214)"
        )
        val appViewModel = AppViewModel.instance
        // Opened here and matched by composer.O() after the view model lookup; keep the whole
        // lookup between the pair.
        composer.y(1729797275)
        // Resolves the view model from the current ViewModelStoreOwner
        val viewModelStoreOwner = d3.a_2.a_5.a(composer, 6)
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        // Owners that implement HasDefaultViewModelProviderFactory supply their own creation
        // extras; any other owner gets the fixed fallback c3.a_2.a_3.b instead.
        val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            c3.a_2.a_3.b
        }
        val viewModel = d3.b_2.b(
            TournamentViewModel::class.java,
            viewModelStoreOwner,
            null,
            null,
            extras,
            composer,
            36936,
            0
        )
        composer.O()
        // Under the name statsContent this shows TournamentView. The cast throws
        // ClassCastException if the lookup returns another type, so the class passed to d3.b_2.b
        // and this cast must change together.
        TournamentView(
            appViewModel,
            viewModel as TournamentViewModel,
            composer,
            72
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val waitingContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -835079864,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -835079864,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-5.<anonymous> (AppView.kt:247)"
        )
        val appViewModel = AppViewModel.instance
        composer.y(1729797275)
        // Same lookup as in statsContent; with no owner, error() throws IllegalStateException and
        // the screen is not drawn.
        val viewModelStoreOwner = d3.a_2.a_5.a(composer, 6)
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            c3.a_2.a_3.b
        }
        val viewModel = d3.b_2.b(
            WaitingViewModel::class.java,
            viewModelStoreOwner,
            null,
            null,
            extras,
            composer,
            36936,
            0
        )
        composer.O()
        // WaitingView takes one more trailing argument than the other views built with a looked-up
        // view model.
        WaitingView(
            appViewModel,
            viewModel as WaitingViewModel,
            composer,
            72,
            0
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val historyContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        1260755687,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            1260755687,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-6.<anonymous> (AppView.kt:277)"
        )
        // Under the name historyContent this shows StatsView; HistoryView is shown by
        // historyScreenContent.
        StatsView(
            AppViewModel.instance, composer, 8
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val profileContent: (o.g_2, f3.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -1041672252,
        false
    ) { scope: o.g_2, backStackEntry: f3.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -1041672252,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-7.<anonymous> (AppView.kt:348)"
        )
        PlayerView(
            AppViewModel.instance, null, null, composer, 8, 6
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, f3.g_2, k_2, Int) -> Unit
    val footerContent: (o.g_2, k_2, Int) -> Unit = k0.c_2.c(
        265377105,
        false
    ) { scope: o.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            265377105,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-8.<anonymous> (AppView.kt:394)"
        )
        // The only entry that takes no view model at all.
        ScoreBoardView(composer, 0)
        if (m_2.O()) m_2.Y()
    } as (o.g_2, k_2, Int) -> Unit
    val settingsOverlay: (o.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -302595118,
        false
    ) { scope: o.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -302595118,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-9.<anonymous> (AppView.kt:401)"
        )
        val appViewModel = AppViewModel.instance
        composer.y(1729797275)
        val viewModelStoreOwner = d3.a_2.a_5.a(composer, 6)
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            c3.a_2.a_3.b
        }
        val viewModel = d3.b_2.b(
            SettingsViewModel::class.java,
            viewModelStoreOwner,
            null,
            null,
            extras,
            composer,
            36936,
            0
        )
        composer.O()
        SettingsView(
            appViewModel,
            viewModel as SettingsViewModel,
            composer,
            72
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, k_2, Int) -> Unit
    val shopOverlay: (o.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -870567341, false
    ) { scope: o.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -870567341,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-10.<anonymous> (AppView.kt:409)"
        )
        val appViewModel = AppViewModel.instance
        composer.y(1729797275)
        val viewModelStoreOwner = d3.a_2.a_5.a(composer, 6)
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            c3.a_2.a_3.b
        }
        val viewModel = d3.b_2.b(
            ShopViewModel::class.java,
            viewModelStoreOwner,
            null,
            null,
            extras,
            composer,
            36936,
            0
        )
        composer.O()
        ShopView(
            appViewModel,
            viewModel as ShopViewModel,
            composer,
            72
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, k_2, Int) -> Unit
    val paywallOverlay: (o.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -1438539564, false
    ) { scope: o.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -1438539564,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-11.<anonymous> (AppView.kt:418)"
        )
        PaywallView(
            AppViewModel.instance, composer, 8
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, k_2, Int) -> Unit
    val titleOverlay: (o.g_2, k_2, Int) -> Unit = k0.c_2.c(
        -2006511787, false
    ) { scope: o.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            -2006511787,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-12.<anonymous> (AppView.kt:426)"
        )
        // adMessage.value is read on each run of this lambda and passed as a plain value, so the
        // banner receives the message current at that time.
        AdMessageBanner(
            AppViewModel.instance,
            AppViewModel.instance.adMessage.value, composer, 8
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, k_2, Int) -> Unit
    /**
     * Declared above adClickOverlay, which reads it while this object initializes; object
     * properties initialize in declaration order, so moving it lower would pass null there.
     */
    val tapToCloseText: (k_2, Int) -> Unit = k0.c_2.c(
        1885154834, false
    ) { composer: k_2, changed: Int ->
        if ((changed and 11) != 2 || !composer.j()) {
            if (m_2.O()) m_2.Z(
                1885154834,
                changed,
                -1,
                "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-13.<anonymous> (AppView.kt:442)"
            )
            // Full-size box holding the centered tap-to-close text
            val modifierCompanion = o0.h_2.U7
            val boxModifier = m0_2.l(modifierCompanion, 0.0f, 1, null)
            composer.y(733328855)
            val alignmentCompanion = o0.b_2.a
            val measurePolicy = t.g_2.h(alignmentCompanion.m(), false, composer, 0)
            composer.y(-1323940314)
            val density = composer.u(a1_2.e())
            val layoutDirection = composer.u(a1_2.j())
            val viewConfiguration = composer.u(a1_2.n())
            val nodeCompanion = j1.f_2.Q7
            val nodeFactory = nodeCompanion.a()
            val materializer = y_2.a(boxModifier)
            if (composer.k() !is d0.f_2) {
                d0.i_2.c()
            }
            composer.E()
            // nodeFactory is used only on the f() branch; the other branch calls o() without it.
            if (composer.f()) {
                composer.s(nodeFactory)
            } else {
                composer.o()
            }
            composer.F()
            val updater = l2_2.a(composer)
            // Each of the four values read above is written with its own nodeCompanion key before
            // composer.c() runs.
            l2_2.b(updater, measurePolicy, nodeCompanion.d())
            l2_2.b(updater, density, nodeCompanion.b())
            l2_2.b(updater, layoutDirection, nodeCompanion.c())
            l2_2.b(updater, viewConfiguration, nodeCompanion.f())
            composer.c()
            materializer.invoke(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.y(2058660585)
            composer.y(-2137368960)
            val textModifier = t.i_2.a.c(modifierCompanion, alignmentCompanion.c())
            val text = m1.e_2.a(com.summitgames.president.R.string.TAP_TO_CLOSE, composer, 0)
            val color = c2_2.b.c()
            val fontWeight = c0_2.b.e()
            b0.c2_2.b(
                text,
                textModifier,
                color,
                t_2.e(20),
                null,
                fontWeight,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                null,
                null,
                composer,
                200064,
                0,
                65488
            )
            // These four O calls match the four y calls opened above, innermost first, with q
            // between the second and third; keep the y and O counts equal when editing the
            // content.
            composer.O()
            composer.O()
            composer.q()
            composer.O()
            composer.O()
            if (m_2.O()) m_2.Y()
        } else {
            // Reached only when changed and 11 equals 2 and composer.j() is true. 11 is 0b1011, so
            // changed = 6 (0b0110) also masks to 2 and lands here, while changed = 3 masks to 3
            // and renders the body.
            composer.I()
        }
    } as (k_2, Int) -> Unit
    val adClickOverlay: (o.g_2, k_2, Int) -> Unit = k0.c_2.c(
        1720483286, false
    ) { scope: o.g_2, composer: k_2, changed: Int ->
        if (m_2.O()) m_2.Z(
            1720483286,
            changed,
            -1,
            "com.example.president.ui.ComposableSingletons\$AppViewKt.lambda-14.<anonymous> (AppView.kt:433)"
        )
        // The modifier is built from the full-size modifier, busy.value and the click lambda;
        // tapToCloseText is passed as an argument to the same call.
        b0.p1_2.a(
            n_2.e(
                m0_2.l(o0.h_2.U7, 0.0f, 1, null),
                AppViewModel.instance.busy.value,
                null,
                null,
                {
                    // The click is logged before the ad is dismissed, so the event is recorded
                    // even if handleAdDismissed throws.
                    EventLogger.instance.logEvent("on_ad_background_click")
                    AdService.instance.handleAdDismissed()
                },
                6,
                null
            ),
            null,
            c2_2.b.a(),
            0L,
            null,
            0.0f,
            tapToCloseText,
            composer,
            1573248,
            58
        )
        if (m_2.O()) m_2.Y()
    } as (o.g_2, k_2, Int) -> Unit
}
