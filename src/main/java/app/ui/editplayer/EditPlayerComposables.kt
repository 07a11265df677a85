package app.ui.editplayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.summitgames.president.R

/**
 * Button labels are held as single instances, created once when this object is first used.
 */
object EditPlayerComposables {

    // Label of the confirming button, drawn in a fixed colour
    internal val yesButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.YES), color = Color.White)
    }

    // Label of the declining button, drawn in a fixed colour
    internal val noButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.NO), color = Color.White)
    }

    /**
     * Label of the buy button; no colour is passed, unlike the yes and no labels.
     */
    internal val buyButtonContent: @Composable () -> Unit = {
        Text(stringResource(R.string.SHOP_BUY))
    }
}
