package app.theme

import androidx.compose.ui.graphics.Color

/** Fixed colours of controls that do not follow the theme. */
enum class AppColor(val color: Color) {
    Red(Color(0xFFE53935)),
}
