package app.ui2

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

class GameBoardViewModel {

    val boardHeight = 0f

    private suspend fun scaleToOneCoroutine(b: BoardSprite) {
        b.animators.scale.animateTo(1.0f)
    }

    private suspend fun fadeOutCoroutine(b: BoardSprite) {
        b.animators.alpha.animateTo(0.0f)
    }

    private suspend fun fadeOutMoveCoroutine(b: BoardSprite) {
        b.animators.alpha.animateTo(0.0f)
    }

    private suspend fun scaleUpCoroutine(b: BoardSprite) {
        b.animators.scale.animateTo(1.0f)
    }

    private suspend fun moveAnimateCoroutine(b: BoardSprite, duration: Int) {
        b.animators.scale.animateTo(dimens.cardScale(), tween(duration))
    }

    // Selected cards are drawn raised by the lift distance.
    private suspend fun moveCardCoroutine(b: BoardSprite, x: Float, y: Float) {
        b.animators.offset.animateTo(Offset(x, y + if (b.isSelected) -dimens.liftDistance else 0f))
    }

    /**
     * x is always 0, and y lands half the bottom inset below the board's vertical midpoint.
     */
    private suspend fun moveToBottomCoroutine(vm:GameBoardViewModel, b: BoardSprite) {
        b.animators.offset.animateTo(
            Offset(0f, vm.boardHeight/2f + dimens.bottomInset.height/2f)
        )
    }

    private suspend fun fadeOutDelayCoroutine(b:BoardSprite, duration: Int, delayed: Boolean, delay: Int) {
        b.animators.alpha.animateTo(
            0f,
            tween(duration, if (delayed) delay else 0)
        )
    }

    private suspend fun scaleUpDelayCoroutine(b:BoardSprite, duration: Int, delayed: Boolean, delay: Int) {
        b.animators.scale.animateTo(
            1f,
            tween(duration, if (delayed) delay else 0)
        )
    }

    /**
     * The target is 50 units above y and dx to the right of the value held in startX when this
     * runs. For example, startX 100, dx 20 and y 300 give (120, 250).
     */
    private suspend fun moveUpCoroutine(b:BoardSprite, startX:Ref.FloatRef, dx:Int, y:Int, duration: Int) {
        b.animators.offset.animateTo(
            Offset(
                startX.element + dx,
                y + -50f
            ),
            tween(duration)
        )
    }

    /**
     * The delay applies only when delayed is true. Selected cards end raised by the lift distance,
     * the same as in moveCardCoroutine.
     */
    private suspend fun moveDelayCoroutine(b:BoardSprite, x:Float, y:Float, duration: Int, delayed: Boolean, delay:Int) {
        b.animators.offset.animateTo(
            Offset(
                x,
                y + if (b.isSelected) -dimens.liftDistance else 0f
            ),
            tween(duration, if (delayed) delay else 0)
        )
    }

    private suspend fun scaleToEndCoroutine(b:BoardSprite) {
        b.animators.scale.animateTo(dimens.cardScale())
    }

    /**
     * Orders by rank alone. Equal ranks compare as 0, so a stable sort keeps their existing order.
     */
    class CardRankComparator : Comparator<BoardSprite> {
        override fun compare(card1: BoardSprite, card2: BoardSprite): Int {
            return compareValues(card1.card().rank(), card2.card().rank())
        }
    }
}
