package boardstyle

import androidx.compose.ui.graphics.Color

/**
 * The look of the cards on the board.
 */
class BoardStyle(
    val face: Color = Color.White,
    val back: Color = Color(0xFF1E5AA8),
    val red: Color = Color(0xFFC62828),
    val black: Color = Color.Black,
    val border: Color = Color.DarkGray,
    val selected: Color = Color(0xFFFFD54F),
    // How much of the face colour shows over gray on the cards that cannot be played.
    val dimmed: Float = 0.5f,
)
