package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Score bar colours by place, first to last; tied scores share a place.
 */
enum class NameColor(val barColor: Color) {
    Gold(Color(0xFFFFC107)),
    Silver(Color(0xFFB0BEC5)),
    Bronze(Color(0xFFCD7F32)),
    Last(Color(0xFF78909C)),
}
