/*
 * Starts the app. It publishes the activity's view model as the shared AppViewModel, loads both
 * settings stores, and gives the network service the application context, content resolver and
 * token store. It then starts the ad service and sets the Compose content.
 */
package app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import ads.AdService
import app.network.NetworkService
import app.settings2.GameSettings
import app.settings2.NetworkTokenStore
import app.ui.AppView
import app.ui.AppViewModel

/** The start: creates the app's shared objects, then shows the app. */
class MainActivity : ComponentActivity() {
    private val appViewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppViewModel.instance = appViewModel
        GameSettings.settings.loadPreferences(this)
        app.prefs.GameSettings.instance.loadSettings(this)
        NetworkService.instance.context = applicationContext
        NetworkService.instance.contentResolver = contentResolver
        NetworkService.instance.tokenStore = NetworkTokenStore(applicationContext)
        AdService.instance.start(this, this)
        // A non-null savedInstanceState tells AppView the activity is being recreated rather than
        // launched fresh.
        setContent { AppView(appViewModel, savedInstanceState != null) }
    }
}
