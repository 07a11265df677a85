package app.ui2

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref
import sprite.BoardSprite

/**
 * Reads x.element without updating it; e.g. 100, -10, 800 gives (90, 750).
 */
suspend fun moveOffsetStep(board: BoardSprite, x: Ref.IntRef, direction: Int, boardDimension: Int){
    board.animatables().offset.animateTo(Offset((x.element + direction).toFloat(), boardDimension - 50f))
}
