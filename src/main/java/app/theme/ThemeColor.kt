package app.theme

import androidx.compose.ui.graphics.Color

/** The app's theme colours. Settings store them by ordinal, so this order is fixed. */
enum class ThemeColor(val color: Color) {
    Green(Color(0xFF2E7D32)),
    Blue(Color(0xFF1565C0)),
    Red(Color(0xFFC62828)),
    Purple(Color(0xFF6A1B9A)),
    Yellow(Color(0xFFF9A825)),
    Gray(Color(0xFF616161)),
    Pink(Color(0xFFD81B60)),
    Orange(Color(0xFFEF6C00)),
    Cyan(Color(0xFF00838F)),
    Black(Color(0xFF212121)),
}
