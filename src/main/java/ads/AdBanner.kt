/*
 * Shows a 50 dp dark grey strip with the banner text while one shared flag is on. showBanner and
 * hideBanner only flip that flag, and Content, which reads it during composition, redraws when it
 * changes.
 */
package ads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.summitgames.president.R

/** The banner ad strip at the bottom of the screen; AppViewModel.updateMusic shows it on Home, Local and Online. */
class AdBanner {

    companion object {
        val instance = AdBanner()
    }

    /**
     * Compose state, so every Content that read it recomposes when the flag is written. It starts
     * false, so nothing shows until showBanner.
     */
    val visible = mutableStateOf(false)

    fun showBanner() {
        visible.value = true
    }

    fun hideBanner() {
        visible.value = false
    }

    @Composable
    fun Content(modifier: Modifier = Modifier) {
        // When hidden nothing is emitted, so the strip takes no room in its parent.
        if (visible.value)
            Box(modifier.fillMaxWidth().height(50.dp).background(Color.DarkGray), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.AD_BANNER), color = Color.White)
            }
    }
}
