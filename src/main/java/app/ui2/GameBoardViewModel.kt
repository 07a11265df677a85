/*
 * Drives the card sprites on the game board: it selects and dims hand cards on taps, moves groups
 * of cards between board positions with coroutine animations, lays out the player's hand, and
 * paces the computer's turn. Everything works on the shared boardCards list and on counters kept
 * by the base class. When moveCards sends cards to Center, it raises centerCount before stamping
 * each card's order, and findLastCenterPlay relies on that stamp to find the latest play. Any move
 * into or out of the hand ends with a call to layoutHand, which rebuilds the row. Each animation
 * runs in its own coroutine on scope, so the offset, scale, alpha and rotation of one card animate
 * at the same time.
 */
package app.ui2

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.core.BaseViewModel
import app.core.Card.CardRank
import game.Game
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sprite.BoardSprite.CardPosition
import app.settings2.TimeScaling
import sprite.BoardSprite

class GameBoardViewModel : BaseViewModel() {
    init {
        // Runs on construction, so each instance attaches itself to the shared Game instance
        // before any tap or move reaches it.
        Game.instance.attachBoard(this)
    }

    /**
     * Keeps hand cards of the tapped rank plus every hand Joker, and includes the tapped card
     * itself. With two 7s and a Joker in hand, tapping a 7 gives 3 cards. Tapping a Joker matches
     * only Jokers, because both conditions then test for Joker.
     */
    private fun findSameRankHandCards(sprite: BoardSprite) =
            boardCards.filter { (it.card.rank == sprite.card.rank || it.card.rank == CardRank.Joker) && it.position == CardPosition.Hand }

    /**
     * moveCards stamps every card it sends to Center with the current centerCount, so this returns
     * the cards of the most recent center move. It is empty when no center card carries that
     * count.
     */
    private fun findLastCenterPlay() = boardCards.filter { it.position == CardPosition.Center }.filter { it.order == centerCount }

    /**
     * Checks every board card, not just the hand.
     */
    private fun hasSelectedCard() = boardCards.find { it.isSelected } != null

    private fun toggleCardSelection(card: BoardSprite) {
        // Starts from the current animated y rather than a layout target, so a tap during a
        // running animation offsets from wherever the card is at that moment.
        var y = card.animations.offset.value.y
        val select = !card.isSelected
        val raised = card.isRaised
        val direction = if (select) 1 else -1
        // Selecting moves by -selectionOffset and deselecting by +selectionOffset. A raised card
        // also gets ±raisedOffset, so selecting a raised card gives y - selectionOffset +
        // raisedOffset.
        y -= (direction) * selectionOffset
        if (raised) y += direction * raisedOffset
        card.isSelected = select
        // The lift animation runs in the background, and the dimming and button updates below run
        // at once.
        scope.launch {
            selectAnimationCoroutine(card, y)
        }

        // Dimming is only updated when no count is required and the tapped card is not a
        // Joker. Once the selection is emptied, all dims are cleared. Otherwise every card
        // of a different, non-Joker rank is dimmed.
        if (selectedCount == 0 && card.card.rank != CardRank.Joker) {
            if (selectedCards.isEmpty()) {
                for (i in boardCards.indices)
                    boardCards[i].isDimmed = false
                // The cards that can't be played on the table stay dimmed.
                Game.instance.scene?.findPlayableCards(Game.instance.deal.playedCards)
            } else {
                for (i in boardCards.indices)
                    if (card.card.rank != boardCards[i].card.rank && boardCards[i].card.rank != CardRank.Joker)
                        boardCards[i].isDimmed = true
            }
        }

        // With a required count, pass is enabled only at exactly that count, and only when the
        // scene is a GameViewModel. Otherwise play is enabled whenever any card is selected.
        if (selectedCount > 0) {
            Game.instance.scene?.passEnabled?.value = selectedCards.size == selectedCount
        } else {
            // The row that shows Play also holds Pass: it stays while Pass is open.
            Game.instance.scene?.playEnabled?.value = hasSelectedCard() || Game.instance.scene?.passEnabled?.value == true
        }
    }

    /**
     * Ignores an empty list before touching centerCount, so no empty play is ever recorded as the
     * latest center play.
     */
    override fun moveCards(cards: List<BoardSprite>, to: CardPosition, animated: Boolean) {
        if (cards.isEmpty()) return

        if (to == CardPosition.Center) {
            // Incremented once per call, before the loop, so all cards in this group share one
            // order value.
            centerCount++
        }
        // Only the first card is checked, so the group is treated as leaving from one position.
        val from = cards[0].position

        val relayoutHand = from == CardPosition.Hand || to == CardPosition.Hand
        // The scaled result is truncated to Int and used as the tween length in milliseconds, both
        // here and for the hand relayout.
        val animateDuration = TimeScaling.scaleDuration(0.5).toInt()
        val stackWidth = cards.size * centerCardSpacing
        // One rotation in -3..3 and one jitter in -4..4 per axis are drawn for each call and
        // shared by the whole group, so a multi-card play lands with a single tilt and shift.
        val rotation = (-3..3).random().toFloat()
        val xOffset = (-4..4).random()
        val yOffset = (-4..4).random()

        for (i in cards.indices) {
            when (to) {
                CardPosition.Center -> {
                    var x = 0f
                    if (cards.size > 1) {
                        val halfWidth = stackWidth / 2
                        // Centres the group. With 3 cards and spacing s: stackWidth = 3s, halfWidth =
                        // 1.5s, and x = -s, 0, s. A single card stays at 0.
                        x = -halfWidth + centerCardSpacing / 2 + i * centerCardSpacing
                    }
                    val card = cards[i]

                    // dealCount keeps rising across calls, so every card placed later gets a
                    // greater depth than the ones already in the center.
                    card.depth = dealCount
                    card.position = CardPosition.Center
                    card.faceUp = true
                    card.isSelected = false
                    card.order = centerCount
                    // Fast-forward forces the untimed path even when animated is requested. That
                    // path calls animateTo without a tween and so uses the Animatable default
                    // spec.
                    if (animated && !Game.instance.deal.isFastForward) {
                        scope.launch {
                            rotateCoroutine(card, rotation, animateDuration)
                        }
                        scope.launch {
                            scaleToEndTweenCoroutine(card, animateDuration)
                        }
                        scope.launch {
                            moveUpCoroutine(card, x, xOffset, yOffset, animateDuration)
                        }
                    } else {
                        scope.launch {
                            scaleToEndCoroutine(card)
                        }
                        scope.launch {
                            rotateStep(card, rotation)
                        }
                        scope.launch {
                            moveOffsetStep(card, x, xOffset, yOffset)
                        }
                    }
                    dealCount++
                }
                CardPosition.Hand -> {
                    val card = cards[i]

                    // Only the position changes here. The placement comes from the layoutHand call
                    // at the end, because relayoutHand is true for this target.
                    card.position = CardPosition.Hand
                }
                CardPosition.Player1 -> {
                    val card = cards[i]

                    // Leaving the center or hand restores the card's base depth and drops the
                    // center-stack depth.
                    card.depth = card.baseDepth
                    card.position = CardPosition.Player1
                    if (animated && !Game.instance.deal.isFastForward) {
                        scope.launch {
                            moveShrinkTweenStep(card, animateDuration)
                        }
                        scope.launch {
                            moveFadeInTweenStep(card, animateDuration)
                        }
                        scope.launch {
                            moveSlideToLeftTweenStep(card, this@GameBoardViewModel, animateDuration)
                        }
                    } else {
                        scope.launch {
                            moveFadeInStep(card)
                        }
                        scope.launch {
                            moveShrinkStep(card)
                        }
                        scope.launch {
                            moveSlideToLeftStep(card, this@GameBoardViewModel)
                        }
                    }
                }
                CardPosition.Player2 -> {
                    val card = cards[i]

                    card.depth = card.baseDepth
                    card.position = CardPosition.Player2
                    if (animated && !Game.instance.deal.isFastForward) {
                        scope.launch {
                            moveShrinkTweenStepAlt(card, animateDuration)
                        }
                        scope.launch {
                            moveFadeInTweenStepAlt(card, animateDuration)
                        }
                        scope.launch {
                            moveSlideToTopTweenStep(card, this@GameBoardViewModel, animateDuration)
                        }
                    } else {
                        scope.launch {
                            moveFadeInFinalStep(card)
                        }
                        scope.launch {
                            moveShrinkStep(card)
                        }
                        scope.launch {
                            moveSlideToTopStep(card, this@GameBoardViewModel)
                        }
                    }
                }
                CardPosition.Player3 -> {
                    val card = cards[i]

                    card.depth = card.baseDepth
                    card.position = CardPosition.Player3
                    if (animated && !Game.instance.deal.isFastForward) {
                        scope.launch {
                            moveShrinkTweenStep(card, animateDuration)
                        }
                        scope.launch {
                            moveFadeInTweenStep(card, animateDuration)
                        }
                        scope.launch {
                            moveSlideToRightTweenStep(card, this@GameBoardViewModel, animateDuration)
                        }
                    } else {
                        scope.launch {
                            moveFadeInStep(card)
                        }
                        scope.launch {
                            moveShrinkStep(card)
                        }
                        scope.launch {
                            moveSlideToRightStep(card, this@GameBoardViewModel)
                        }
                    }
                }
                CardPosition.CurrentPlayer -> {
                    var card = cards[i]

                    // Both paths scale to 1 and move straight down along x = 0, but they compute
                    // the target y differently. Only the untimed path also fades the card to alpha
                    // 0.
                    card.depth = card.baseDepth
                    card.position = CardPosition.CurrentPlayer
                    if (animated && !Game.instance.deal.isFastForward) {
                        scope.launch {
                            moveToCurrentPlayerCoroutine(card, animateDuration)
                        }
                        scope.launch {
                            val animation = card.animations.scale
                            animation.animateTo(1f, tween(animateDuration))
                        }
                        scope.launch {
                            val animation = card.animations.offset
                            val target = Offset(0.0f, boardWidth / 2 + cardSize.height / 2)

                            animation.animateTo(target, tween(animateDuration))
                        }
                    } else {
                        scope.launch {
                            scaleToOneCoroutine(card)
                        }
                        scope.launch {
                            fadeOutMoveCoroutine(card)
                        }
                        scope.launch {
                            moveToBottomCoroutine(this@GameBoardViewModel, card)
                        }
                    }
                }
                else -> {}
            }
        }


        if (relayoutHand) {
            scope.launch {
                // animated is false, so layoutHand applies no per-card stagger. It still tweens
                // over animateDuration because the duration is not 0.
                layoutHand(false, animateDuration)
            }
        }
    }

    /**
     * Passing a duration of 0 selects layoutHand's immediate branch, which snaps the hand back
     * after a resume.
     */
    override fun onResumeEnded() {
        super.onResumeEnded()
        scope.launch {
            layoutHand(false, 0)
        }
    }

    /**
     * Taps are ignored when the deal has no players or the card is not in the hand. A selected
     * card always deselects, even when it is dimmed.
     */
    override fun onCardTapped(sprite: BoardSprite) {
        if (Game.instance.deal.players.isEmpty()) return

        val lastPlay = findLastCenterPlay()
        if (sprite.position != CardPosition.Hand) return

        if (sprite.isSelected) {
            toggleCardSelection(sprite)
        } else {
            // A dimmed card can't be played or chosen now.
            if (sprite.isDimmed) return
            // Once the required count is reached, further unselected taps are ignored until a card
            // is deselected.
            if (selectedCount > 0 && selectedCards.size == selectedCount) return
            when {
                selectedCount > 0 -> toggleCardSelection(sprite)
                // && binds tighter than ||, so this reads: (several matching hand cards and an
                // empty last play) or a multi-card last play or an existing selection. Otherwise
                // the single card is played at once, for example a lone 9 on an empty center.
                findSameRankHandCards(sprite).size > 1 && lastPlay.isEmpty() ||
                        lastPlay.size > 1 || selectedCards.size > 0 -> {
                    // Matches the size of the last play by taking non-Jokers first and then
                    // Jokers, each in PieceOrderComparator order. With a 3-card last play and a
                    // hand of two 5s and a Joker, tapping a 5 plays both 5s and then the Joker. If
                    // there are too few matches, fewer cards are played.
                    if (lastPlay.size > 1) {
                        val selected = ArrayList<BoardSprite>()
                        findSameRankHandCards(sprite).sortedWith(PieceOrderComparator()).forEach {
                            if (it.card.rank != CardRank.Joker && selected.size < lastPlay.size) selected.add(it)
                        }
                        findSameRankHandCards(sprite).sortedWith(PieceOrderComparator()).forEach {
                            if (it.card.rank == CardRank.Joker && selected.size < lastPlay.size) selected.add(it)
                        }

                        playCards(selected)
                    } else {
                        toggleCardSelection(sprite)
                        // A Joker counts toward the rank of the first non-Joker card selected
                        if (sprite.card.rank == CardRank.Joker) {
                            // When only Jokers are selected, the Joker stays selected and nothing
                            // is played.
                            val firstNonJoker = selectedCards.find { it.card.rank != CardRank.Joker }
                                    ?: return

                            // Auto-plays once every matching card is selected. With two 8s and a
                            // Joker in hand, selecting 8, 8 and then the Joker gives 3 == 3.
                            if (selectedCards.size ==
                                    findSameRankHandCards(firstNonJoker).size) {
                                Game.instance.scene?.playSelected()
                            }

                        } else if (selectedCards.size == findSameRankHandCards(sprite).size) {
                            Game.instance.scene?.playSelected()
                        }
                    }
                }
                else -> playCards(listOf(sprite))
            }
        }
    }

    /**
     * One coroutine keeps the order: wait 1000 ms, play, wait 500 ms, hide, relayout, wait 500 ms,
     * end the turn. Fast-forward skips the waits, playComputerTurn and the relayout, but it still
     * hides cards and calls endTurn.
     */
    override fun runComputerTurn() {
        scope.launch {
            if (!(Game.instance.deal.isFastForward)) {
                delay(1000)

                playComputerTurn()
                delay(500)
            }

            // Every card that is not Waiting is flagged hidden, including center and hand cards.
            for (card in boardCards) {
                if (card.position != CardPosition.Waiting) {
                    card.hidden = true
                }
            }

            if (!(Game.instance.deal.isFastForward)) {
                layoutHand()
                delay(500)
            }
            endTurn()
        }
    }

    /**
     * Returns at once during fast-forward, so the hand offsets stay stale until a later layout.
     */
    override fun layoutHand(animated: Boolean, duration: Int) {
        if (Game.instance.deal.isFastForward) return

        // sortedWith is stable, so cards of equal rank keep their boardCards order.
        val hand = boardCards.filter { it.position == CardPosition.Hand }.sortedWith(CardRankComparator())
        val handWidth = hand.size * handCardSpacing
        // Centres the row. With 4 cards and spacing s: handWidth = 4s, startX = -1.5s, and x =
        // -1.5s, -0.5s, 0.5s, 1.5s.
        val startX = -(handWidth / 2) + handCardSpacing / 2
        var baseY = cardSize.height - (handBottomInset)
        // Simplifies to boardHeight/2 + cardSize.height/2 - handBottomInset.
        val y = boardHeight / 2 - cardSize.height / 2 + baseY

        hand.forEachIndexed { i, card ->
            val x = startX + handCardSpacing * i
            // Staggers each card by duration times its index. moveCards passes the animation
            // duration, while onResumeEnded passes 0 for the immediate path.
            val delay = duration * i

            // Depth follows the sorted index, so each card draws over the one to its left.
            card.depth = i
            if (duration == 0) {
                scope.launch {
                    fadeInCoroutine(card)
                }
                scope.launch {
                    scaleUpCoroutine(card)
                }
                scope.launch {
                    moveCardCoroutine(card, x, y)
                }
            } else {
                scope.launch {
                    // The stagger only applies when animated is true, because the delay is dropped
                    // otherwise.
                    fadeInDelayCoroutine(card, duration, animated, delay)
                }
                scope.launch {
                    scaleUpDelayCoroutine(card, duration, animated, delay)
                }
                scope.launch {
                    moveDelayCoroutine(card, x, y, duration, animated, delay)
                }
            }
        }
    }

    /**
     * Uses the default spec, because no tween is given.
     */
    private suspend fun scaleToOneCoroutine(b: BoardSprite) {
        b.animations.scale.animateTo(1.0f)
    }

    // The hand fades in once laid out.
    private suspend fun fadeInCoroutine(b: BoardSprite) {
        b.animations.alpha.animateTo(1.0f)
    }

    /**
     * Changes alpha only. The move comes from a separate coroutine.
     */
    private suspend fun fadeOutMoveCoroutine(b: BoardSprite) {
        b.animations.alpha.animateTo(0.0f)
    }

    private suspend fun scaleUpCoroutine(b: BoardSprite) {
        b.animations.scale.animateTo(1.0f)
    }

    private suspend fun scaleToEndTweenCoroutine(b: BoardSprite, duration: Int) {
        // Shrinks or grows to the center-pile scale over the given duration.
        b.animations.scale.animateTo(dimens.cardScale(), tween(duration))
    }

    // Selected cards are drawn raised by the lift distance.
    private suspend fun moveCardCoroutine(b: BoardSprite, x: Float, y: Float) {
        b.animations.offset.animateTo(Offset(x, y + if (b.isSelected) -dimens.liftDistance else 0f))
    }

    /**
     * Targets x = 0 and a y of half the board height plus half the bottom inset's height.
     */
    private suspend fun moveToBottomCoroutine(vm:GameBoardViewModel, b: BoardSprite) {
        b.animations.offset.animateTo(
            Offset(0f, vm.boardHeight/2f + dimens.bottomInset.height/2f)
        )
    }

    private suspend fun fadeInDelayCoroutine(b:BoardSprite, duration: Int, delayed: Boolean, delay: Int) {
        // tween's second argument is the start delay in milliseconds, so the wait comes before the
        // fade begins.
        b.animations.alpha.animateTo(
            1f,
            tween(duration, if (delayed) delay else 0)
        )
    }

    private suspend fun scaleUpDelayCoroutine(b:BoardSprite, duration: Int, delayed: Boolean, delay: Int) {
        b.animations.scale.animateTo(
            1f,
            tween(duration, if (delayed) delay else 0)
        )
    }

    /**
     * Despite its name, y is the random jitter. The card rests at (startX + dx, y - 50): for
     * startX = -s, dx = 2 and y = -3, that is (-s + 2, -53).
     */
    private suspend fun moveUpCoroutine(b:BoardSprite, startX: Float, dx:Int, y:Int, duration: Int) {
        b.animations.offset.animateTo(
            Offset(
                startX + dx,
                y + -50f
            ),
            tween(duration)
        )
    }

    /**
     * Same target as moveCardCoroutine, including the lift for selected cards, but with a timed
     * and optionally delayed tween.
     */
    private suspend fun moveDelayCoroutine(b:BoardSprite, x:Float, y:Float, duration: Int, delayed: Boolean, delay:Int) {
        b.animations.offset.animateTo(
            Offset(
                x,
                y + if (b.isSelected) -dimens.liftDistance else 0f
            ),
            tween(duration, if (delayed) delay else 0)
        )
    }

    private suspend fun scaleToEndCoroutine(b:BoardSprite) {
        // Untimed counterpart of scaleToEndTweenCoroutine, used during fast-forward or
        // non-animated moves.
        b.animations.scale.animateTo(dimens.cardScale())
    }

    class CardRankComparator : Comparator<BoardSprite> {
        override fun compare(card1: BoardSprite, card2: BoardSprite): Int {
            // Uses CardRank's own compareTo, and equal ranks return 0.
            return compareValues(card1.card.rank, card2.card.rank)
        }
    }
}
