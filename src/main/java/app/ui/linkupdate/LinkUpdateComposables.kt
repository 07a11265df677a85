/*
 * Holds fixed composable slot lambdas for a delete confirmation: white OK and Cancel labels for
 * Row-based button slots, and the message text, each read from string resources.
 */
package app.ui.linkupdate

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.summitgames.president.R

object LinkUpdateComposables {

    val deleteOkButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.DELETE_OK), color = Color.White)
    }

    val deleteCancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.DELETE_CANCEL), color = Color.White)
    }

    val deleteMessageText: @Composable () -> Unit = {
        Text(stringResource(R.string.DELETE_MESSAGE))
    }
}
