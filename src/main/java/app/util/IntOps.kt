/*
 * Static helpers: identity returns its argument, sameInt compares two ints, and first and second
 * read SettingsViewModel's values again on each access.
 */
package app.util

import app.settings.SettingsViewModel

class IntOps {
    companion object {
        @JvmStatic
        fun identity(value: Int): Int = value

        @JvmStatic
        fun sameInt(left: Int, right: Int): Boolean = left == right

        val first: Int
            get() {
                return SettingsViewModel.first
            }

        val second: Int
            get() {
                return SettingsViewModel.second
            }
    }
}
