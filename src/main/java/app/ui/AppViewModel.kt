/*
 * Holds the app's screen state for the Compose UI and drives navigation, ad prompts, account setup
 * and the paywall purchase through shared singletons. Each screen change writes a private mutable
 * state and then calls the NavHostController, so navController must be assigned before navigate,
 * goBack or initialize run. initialize picks one start-up path: restore, no-account pending,
 * existing session, or fresh registration. Player data arrives from NetworkService in register and
 * paywallBuy, and applyNoAdsPromotion reads its items into GameSettings. updateAdMessage runs on
 * entry to the four play-menu scenes and picks at most one no-ads message based on stored
 * timestamps.
 */
package app.ui

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.api.model.BuyItemRequest
import app.api.model.Player
import app.api.model.RegisterRequest
import game.Game
import game.state.GameStatePlay
import app.network.NetworkService
import app.settings2.GameSettings
import app.theme.ThemeColor
import ads.AdBanner
import ads.AdService
import ads.GameStateHolder
import com.android.billingclient.api.ProductDetails
import com.summitgames.common.broadcast.BroadcastListener
import com.summitgames.president.R
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Each scene's route string is the destination key passed to navController.navigate and
     * compared against back-stack entries.
     */
    enum class Scene(val route: String) {
        Splash("splash"),
        Home("home"),
        Online("online"),
        Waiting("waiting"),
        Local("local"),
        GarreVo("private_game"),
        GarreVoCreate("private_game_create"),
        GarreVoWaiting("private_game_waiting"),
        GarreVoPlayers("private_game_players"),
        EditPlayer("edit_player"),
        Rank("rank"),
        Tournament("tournament"),
        TournamentResult("tournament_result"),
        Link("link"),
        Settings("settings"),
        About("about"),
        ReleaseNotes("release_notes"),
        Shop("shop"),
        Game("game"),
        Resume("resume")
    }

    companion object {
        /**
         * Must be assigned before createAccount or paywallBuy, which reach the view model's scope
         * and player state through it.
         */
        lateinit var instance: AppViewModel
    }

    lateinit var navController: NavHostController
    /**
     * True only while the restore path of initialize runs.
     */
    private var restoring = false

    // --- États exposés à l'interface ---
    val scene get() = xScene
    /**
     * The public getters expose the private states below; callers read and observe them, and
     * writes go through this class's methods.
     */
    val overlay get() = xOverlay
    val background get() = xBackground
    val product get() = xPlayer
    val snackbar get() = xSnackbar
    val busy get() = xBusy
    val dialogVisible get() = xDialog
    val purchaseState get() = xPurchaseState
    val adMessage get() = xAdMessage
    val paywallVisible get() = xPaywallVisible
    val paywallBusy get() = xPaywallBusy
    val pending get() = xPending
    // Set by the paywall's remove-ads button: the shop then highlights its no-ads offer.
    val highlightRemoveAds = mutableStateOf(false)

    private val xScene = mutableStateOf(Scene.Splash)
    private val xOverlay = mutableStateOf<Scene?>(null)
    private val xBackground = mutableStateOf<Color>(ThemeColor.Gray.color)
    private val xPlayer = mutableStateOf<Player?>(null)
    private val xSnackbar = mutableStateOf(SnackbarHostState())
    private val xBusy = mutableStateOf(false)
    private val xDialog = mutableStateOf(false)
    private val xPurchaseState = mutableStateOf<ProductDetails?>(null)
    private val xAdMessage = mutableStateOf<String?>(null)
    private val xPaywallVisible = mutableStateOf(false)
    private val xPaywallBusy = mutableStateOf(false)
    private val xPending = mutableStateOf(false)

    // --- Titre et message selon la version V2/V2.1 ---
    fun getTitleRes(): Int {
        // With president disabled the V2 title is returned; with it enabled but not unlocked,
        // V2_1; otherwise -1, which callers must treat as no resource.
        if (!GameStateHolder.instance.isPresidentEnabled) return R.string.V2_TITLE
        return if ("PRESIDENT".lowercase(Locale.ROOT) == "president" && !GameStateHolder.instance.isPresidentUnlocked) {
            R.string.V2_1_TITLE
        } else -1
    }

    fun getMessageRes(): Int {
        if (!GameStateHolder.instance.isPresidentEnabled) return R.string.V2_MESSAGE
        return if ("PRESIDENT".lowercase(Locale.ROOT) == "president" && !GameStateHolder.instance.isPresidentUnlocked) {
            R.string.V2_1_MESSAGE
        } else -1
    }

    // --- Navigation helpers ---
    fun navigate(scene: Scene) {
        // The theme colour replaces the initial grey only when leaving Splash.
        if (xScene.value == Scene.Splash) {
            xBackground.value = GameSettings.settings.themeColor.color
        }
        xScene.value = scene
        // launchSingleTop stops a repeated navigate from stacking a second copy of the same route;
        // going Home also removes Splash so Back cannot return to it.
        navController.navigate(scene.route) {
            launchSingleTop = true
            if (scene == Scene.Home) popUpTo(Scene.Splash.route) { inclusive = true }
        }
        if (xScene.value == Scene.Local || xScene.value == Scene.Online || xScene.value == Scene.Tournament || xScene.value == Scene.GarreVo) {
            updateAdMessage()
        }
        updateMusic()
    }

    /**
     * Gives the scene to record after a Back press; scenes without an entry yield null, and goBack
     * then pops the nav stack but leaves xScene unchanged.
     */
    private fun previousScene(scene: Scene): Scene? = when (scene) {
        Scene.Waiting -> Scene.Online
        Scene.Game -> if (Game.instance.mode.isOnline) Scene.Online else Scene.Local
        Scene.Tournament -> Scene.Online
        Scene.Local -> Scene.Home
        Scene.GarreVo -> Scene.Online
        Scene.Online -> Scene.Home
        Scene.GarreVoWaiting -> Scene.GarreVo
        Scene.GarreVoPlayers -> Scene.GarreVo
        Scene.Rank -> Scene.Online
        Scene.EditPlayer, Scene.About -> Scene.Home
        Scene.Link -> Scene.EditPlayer
        else -> null
    }

    /**
     * Used to tell whether the user reached a waiting room or private game through the Online
     * screen.
     */
    fun hasOnlineAndWaiting(): Boolean {
        if (!::navController.isInitialized) return false
        var hasWaiting = false
        var hasOnline = false
        // Returns true only when the back stack holds both an Online entry and a Waiting or
        // GarreVo entry, in either order.
        for (entry in navController.currentBackStack.value) {
            // Destinations without a route are skipped rather than ending the scan.
            val route = entry.destination.route ?: continue
            when {
                route == Scene.Online.route -> hasOnline = true
                route == Scene.Waiting.route || route == Scene.GarreVo.route -> hasWaiting = true
            }
            if (hasWaiting && hasOnline) return true
        }
        return false
    }

    fun goBack() {
        val current = xScene.value
        if (current == Scene.Home || current == Scene.Splash) return

        // Online games and the waiting room always return to Online rather than popping one step.
        if ((current == Scene.Game && Game.instance.mode.isOnline)
            || current == Scene.Waiting
        ) {
            xScene.value = Scene.Online
            // The game (or waiting room) leaves the back stack: Back on Online then goes Home.
            navController.navigate(Scene.Online.route) { popUpTo(Scene.Home.route) }
            updateMusic()
            return
        }

        // A local game left in play is saved as it stands, so Resume game goes on from there.
        if (current == Scene.Game && Game.instance.deal.stateMachine.current is GameStatePlay) Game.instance.saveGame()

        // An online Game never gets here, so previousScene maps Game to Local on this path.
        previousScene(current)?.let { prev ->
            xScene.value = prev
            updateMusic()
        }
        navController.popBackStack()
    }

    suspend fun initialize(shouldRestore: Boolean) {
        restoring = shouldRestore
        if (shouldRestore) {
            xBackground.value = GameSettings.settings.themeColor.color
            xScene.value = Scene.Home
            // The restore path skips the account checks below and only reloads the player.
            navController.navigate(Scene.Home.route)
            NetworkService.instance.getPlayer()
            restoring = false
            return
        }
        // Without an account, pending is raised and start-up stops until createAccount is called.
        if (GameSettings.settings.isNoAccount) { xPending.value = true; return }

        xPending.value = false

        if (NetworkService.instance.tokenStore.hasSession()) {
            // The release-notes overlay is shown when president is disabled, or enabled but not
            // unlocked.
            if (isPresidentMode()) xOverlay.value = Scene.ReleaseNotes
            val (player, error) = NetworkService.instance.getPlayer()
            // With a session, start-up ends here whether or not getPlayer succeeded.
            if (player != null && error == null) return
            error?.value
            return
        }

        // A device with no session gets president enabled and unlocked before registering.
        GameStateHolder.instance.isPresidentEnabled = true
        GameStateHolder.instance.isPresidentUnlocked = true

        if (BroadcastListener.isActive(app)) {
            delay(3000)
            // After the 3 s wait the token store is checked again; if it now has a session, initialize runs
            // again and takes the session path instead of registering.
            if (!NetworkService.instance.tokenStore.hasSession()) register() else initialize(shouldRestore)
            return
        }
        register()
    }

    fun showOverlay(overlay: Scene) { xOverlay.value = overlay }
    fun clearOverlay() { xOverlay.value = null }

    private fun isPresidentMode(): Boolean {
        // Note the inverted sense: a disabled president counts as president mode here.
        if (!GameStateHolder.instance.isPresidentEnabled) return true
        return ("PRESIDENT".lowercase(Locale.ROOT) == "president" &&
                !GameStateHolder.instance.isPresidentUnlocked)
    }

    fun createAccount() {
        GameSettings.settings.isNoAccount = false
        xPending.value = false
        // Launched in instance's scope because register is a suspend function.
        instance.viewModelScope.launch {
            register()
        }
    }

    fun displaySnackMessage(message: String) {
        // showSnackbar suspends until the message is dismissed, so it runs in a coroutine.
        viewModelScope.launch {
            snackbar.value.showSnackbar(message)
        }
    }

    suspend fun register() {
        // Country is the upper-cased country of the first configured locale, or empty when there
        // is none; a failed register leaves the player state null.
        val locale = ConfigurationCompat.getLocales(NetworkService.instance.context.resources.configuration)[0]
        val country = locale?.country?.uppercase(Locale.ROOT).orEmpty()
        val (player, _) = NetworkService.instance.register(RegisterRequest(deviceName, country))
        xPlayer.value = player
    }

    fun applyNoAdsPromotion() {
        val list = xPlayer.value?.items ?: return
        list.forEach { item ->
            if (item.startsWith("no_ads")) {
                val ms = 1000 * item.removePrefix("no_ads_").toDouble()
                if (ms > System.currentTimeMillis()) {
                    GameSettings.settings.noAdsTime = ms.toLong()
                }
            }
        }
    }

    fun updateMusic() {
        val scene = xScene.value
        // Shows the ad banner only on Home, Local and Online and hides it on every other scene.
        if (scene == Scene.Home || scene == Scene.Local || scene == Scene.Online) {
            AdBanner.instance.showBanner()
        } else {
            AdBanner.instance.hideBanner()
        }
    }

    /**
     * Falls back to Build.MODEL when the setting is missing or the lookup throws, then keeps the
     * first 15 characters; a 20-character name loses its last 5.
     */
    val deviceName: String get() = (try {
        Settings.Global.getString(NetworkService.instance.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL
    } catch (e: Exception) { Build.MODEL }).let { if (it.length > 15) it.dropLast(it.length - 15) else it }

    private fun updateAdMessage() {
        // noAdsTime is stored in milliseconds; dividing by 1000 puts expiry and now both in
        // seconds.
        val expiry = GameSettings.settings.noAdsTime / 1000
        val show = AdService.instance.isAdCooldownActive() || AdService.instance.isInterstitialReady()
        // Nothing changes, not even the stored dates, unless an ad cooldown is active or an
        // interstitial is ready.
        if (!show) return
        // Délais en secondes : 15 jours, 2 jours, 1 jour
        val now = System.currentTimeMillis() / 1000
        xAdMessage.value = when {
            // Expired no-ads: the end message is shown, noAdsTime cleared, and the next offer
            // deferred 15 days.
            expiry != 0L && now > expiry -> {
                val s = app.getString(R.string.AD_FINISHED)
                GameSettings.settings.noAdsTime = 0
                GameSettings.settings.noAdsNextPopupDate = now + 1296000
                s
            }
            // Less than 2 days left shows the warning once; e.g. expiry = now + 100000 passes
            // since now + 172800 > expiry.
            expiry != 0L && now + 172800 > expiry && !GameSettings.settings.isNoAdsPopupSoonShown -> {
                val s = app.getString(R.string.AD_FINISHED_SOON)
                GameSettings.settings.isNoAdsPopupSoonShown = true
                s
            }
            (expiry == 0L) || now >= expiry -> {
                if (GameSettings.settings.noAdsNextPopupDate != 0L) {
                    if (now > GameSettings.settings.noAdsNextPopupDate) {
                        val s = app.getString(R.string.AD_PROPOSAL)
                        GameSettings.settings.noAdsNextPopupDate = now + 1296000
                        s
                    } else null
                } else { GameSettings.settings.noAdsNextPopupDate = now + 86400; null }
            }
            else -> null
        }
    }

    // --- Achats ---
    suspend fun paywallBuy() {
        // The price is sent as a negative amount; on success busy is cleared, the ad shown count
        // reset and the returned player stored, while on failure the busy flag keeps its value.
        val (m, _) = NetworkService.instance.buyItem(BuyItemRequest("paywall", -GameStateHolder.instance.paywallPrice))
        if (m != null) {
            xPaywallBusy.value = false
            AdService.instance.resetShownCount()
            instance.xPlayer.value = m
        }
    }
}
