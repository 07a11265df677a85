package screen

import android.content.res.Configuration

object ScreenUtils {
    /** A screen whose smallest side is 600 dp or more counts as a tablet. */
    fun isTablet(configuration: Configuration): Boolean = configuration.smallestScreenWidthDp >= 600
}
