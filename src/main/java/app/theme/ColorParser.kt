package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Reads "#RRGGBB" / "#AARRGGBB" name colours; a player without one is drawn white.
 */
object ColorParser {
    fun parse(color: String?): Color =
        runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(Color.White)
}
