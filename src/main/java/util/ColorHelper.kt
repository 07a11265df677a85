package util

import androidx.compose.ui.graphics.Color

/**
 * Name colour by player level: white for beginners, then green, blue, purple and gold.
 */
object ColorHelper {
    private val levels = listOf(Color.White, Color(0xFF81C784), Color(0xFF64B5F6), Color(0xFFBA68C8), Color(0xFFFFD54F))

    fun getLevelColor(level: Int): Color = levels[(level / 10).coerceIn(0, levels.size - 1)]
}
