package app.ui2

import sprite.BoardSprite

/**
 * Comparator for [BoardSprite] objects.
 *
 * Orders sprites by their sort key.
 */
class PieceOrderComparator :
    Comparator<BoardSprite>
{
    /**
     * Compares two [BoardSprite] objects by their sort key.
     *
     * @param sprite1 The first sprite.
     * @param sprite2 The second sprite.
     */
    override fun compare(
        sprite1: BoardSprite,
        sprite2: BoardSprite
    ): Int {
        // compareValues puts a null key first; equal keys return 0, so the sort decides their
        // relative order.
        return compareValues(sprite1.sortKey, sprite2.sortKey)
    }
}
