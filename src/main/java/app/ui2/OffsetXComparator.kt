package app.ui2

import sprite.BoardSprite

// Orders sprites from left to right by their current x offset.
class OffsetXComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Both arguments must be BoardSprite, or the cast throws.
        val a = (o1 as BoardSprite).animations.offset.value.x
        val b = (o2 as BoardSprite).animations.offset.value.x
        return compareValues(a, b)
    }
}
