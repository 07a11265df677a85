/*
 * Handles the end of a deal: ranks each player still holding cards, adds hand scores to totals and
 * records the roles, then waits for Ready events before the next deal. finishDeal takes the normal
 * path and spreads view updates, the round counter, ads and stats over coroutines delayed by about
 * 0.2 s and 2 s. completeDeal does the same ranking at once when the deal is fast-forwarded. Ready
 * events remove seats from pendingPlayers through handleEvent, readyAiPlayers and playAfk send
 * those events for AI seats and an idle local seat, and leaveState runs once the list is empty.
 */
package game.state

import androidx.lifecycle.viewModelScope
import app.prefs.GamePlayer
import app.prefs.GameRules
import app.prefs.GameSettings
import app.prefs.MultiplayerGame
import app.prefs.SocialRank
import app.settings2.TimeScaling
import app.ui.AppViewModel
import ads.AdService
import ads.Analytics
import ads.GameStateHolder
import ads.LogLevel
import com.summitgames.president.R
import game.DealState
import game.Debug
import game.EventType
import game.Game
import game.GameEvent
import game.GameState
import app.core.PlayerType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class GameStateFinishDeal : GameState() {
    /**
     * Seat indices that still have to send Ready, where seat 0 is the local player; handleEvent
     * removes entries one at a time and leaves the state when the list is empty.
     */
    private var pendingPlayers = ArrayList<Int>()

    init {
        val deal = Game.instance.deal
        // In multiplayer every seat, AI seats included, must ready; otherwise only seat 0 is
        // awaited, so one Ready from it ends the state.
        if (deal.isMultiplayer) {
            for (i in 0 until deal.players.size) {
                this.pendingPlayers.add(i)
            }
        } else {
            this.pendingPlayers.add(0)
        }
    }

    /**
     * Ends the state by telling the owner there is no next state, resetting the scene and closing
     * the deal.
     */
    fun leaveState() {
        this.owner?.onStateChanged(this, null)
        Game.instance.scene?.resetState()
        // The title shows the deal that begins.
        Game.instance.scene?.refreshState()
        Game.instance.deal.close()
    }

    override fun accepts(event: GameEvent): Boolean {
        // Only Ready events from seats still pending pass, so a second Ready from a seat already
        // removed is refused.
        return event.type == EventType.Ready && this.pendingPlayers.contains(event.playerIndex)
    }

    /**
     * Stands in for the local player's own Ready by doing the scene work the ranking screen would
     * do and then dispatching Ready for seat 0; finishDeal schedules it 8 s after a multiplayer
     * deal.
     */
    override fun playAfk() {
        //auto ready the local player if still pending
        if (this.pendingPlayers.contains(0)) {
            Analytics.instance.log("AFK autoready", LogLevel.Normal)
            val game = Game.instance
            game.deal.state = DealState.None
            val i = game.deal.currentRound - 1
            // The counter grows only while currentRound - 1 is below roundCount. For example, with
            // currentRound 5 and roundCount 10, 4 < 10, so it increments. A null counter becomes 0.
            if (i < (game.rule as GameRules).roundCount) {
                game.scene?.dealNumber?.value = game.scene?.dealNumber?.value?.plus(1) ?: 0
            }
            game.scene?.showRanking?.value = false
            game.deal.dispatch(GameEvent(EventType.Ready, 0))
        }
    }

    override fun handleEvent(event: GameEvent) {
        println("GameStateFinishDeal executeEvent " + event.describe())
        // Only the first matching entry is removed, and a seat not in the list leaves it
        // unchanged.
        for (i in 0 until this.pendingPlayers.size) {
            if (this.pendingPlayers[i] == event.playerIndex) {
                this.pendingPlayers.removeAt(i)
                break
            }
        }
        val deal = Game.instance.deal as MultiplayerGame
        // The waiting message shows only for the local seat's own Ready, only while other seats
        // are still pending in a multiplayer deal that is not fast-forwarded.
        if (!deal.isFastForward && event.playerIndex == 0 && deal.isMultiplayer && this.pendingPlayers.size > 0) {
            Game.instance.scene?.message?.value = AppViewModel.instance.app.getString(R.string.WAITING_OTHERS)
        }
        val seats = ArrayList<Int>()
        seats.add(0)
        seats.add(1)
        seats.add(2)
        seats.add(3)
        // Every Ready restarts the turn timer with 30.0 for seats 0 through 3, whatever the table
        // size.
        deal.startTurnTimer(seats, 30.0)
        // This runs before the fast-forward step, so the deal can already be closed when the
        // branch below runs.
        if (this.pendingPlayers.size == 0) {
            leaveState()
        }
        if (deal.isFastForward) {
            // With no queued events, the remaining seats are readied at once; otherwise the state
            // machine first takes its next queued event.
            if (deal.stateMachine.events.isEmpty()) {
                deal.resetTimer()
                if (this.pendingPlayers.contains(0)) {
                    deal.dispatch(GameEvent(EventType.Ready, 0))
                }
                readyAiPlayers()
            } else {
                deal.stateMachine.advance()
            }
        }
    }

    override fun finishDeal() {
        val game = Game.instance
        val deal = game.deal as MultiplayerGame

        deal.isAutoPlay = false
        if (Debug.isEnabled) println("DEBUG_MULTI: finish deal")

        // Fast-forward skips the delays, ads and stats and ranks the hands at once.
        if (deal.isFastForward) {
            completeDeal()
            return
        }
        if (deal.isMultiplayer) {
            // On the master this readies the AI seats right away, so mostly human seats stay
            // pending.
            readyAiPlayers()
        }
        deal.players[0].clearSelection()
        // The deal counts as the last once currentRound reaches the rule's roundCount.
        deal.isLastDeal = deal.currentRound >= (game.rule as GameRules).roundCount
        //set player and enemy roles after this deal, assign role only if player has cards.
        val ranks = java.util.ArrayList<SocialRank>()
        var update = false
        var firstHolder = true
        // Players are ranked in list order, one assignRank call per player still holding cards;
        // players with an empty hand keep the role and handScore they had before.
        for (player in deal.players) {
            val gPlayer = player as GamePlayer
            if (gPlayer.hand.pile.size > 0) {
                val rank = deal.assignRank(false)
                gPlayer.role = rank
                player.handScore = deal.lostCount
                // update is overwritten for each card holder, so after the loop it only tells
                // whether the last player still holding cards is human; the single-player delay
                // below reads it.
                update = player.type == PlayerType.Human
                val isHuman = update
                val weakThis = WeakReference(this)
                // The deal's own counters and the end-of-deal step below run once, for the first holder.
                val first = firstHolder
                firstHolder = false
                // Each card holder gets its own coroutine, after 0.2 s passed through TimeScaling,
                // that clears its hand and shows its rank.
                game.scene?.viewModelScope?.launch {
                    delay(TimeScaling.scaleDuration(.2))

                    if (weakThis.get() == null) return@launch

                    Game.instance.scene?.dealNumber?.value = deal.currentRound
                    // The lambda captures the val `isHuman`, so it reads no value left after the
                    // whole loop, but the value for this player.
                    if (!isHuman) gPlayer.refreshSeat()
                    player.hand.pile = ArrayList()
                    gPlayer.viewModel.turnActive.value = false
                    //update view current player
                    gPlayer.viewModel.rank.value = gPlayer.role
                    if (!first) return@launch
                    deal.isExchangeRequired = true
                    // currentRound grows only here, so isLastDeal above uses the finished deal's
                    // number while the 2 s coroutine reads the new one.
                    deal.currentRound++
                }
                // Only one such coroutine is launched, and its delay(2000) is not passed through
                // TimeScaling.
                if (first) game.scene?.viewModelScope?.launch {
                    delay(2000)
                    val state = weakThis.get()
                        ?: return@launch

                    val adService = AdService.instance
                    if (!adService.isAdCooldownActive() && adService.checkInterstitialReady()) {
                        // Outside single matches, an ad is shown only when currentRound is a multiple
                        // of 3. For example, 6 shows one and 7 does not.
                        if (!Game.instance.mode.isOnline && Game.instance.deal.currentRound % 3 == 0) {
                            adService.showInterstitial()
                        }
                    }
                    if (Game.instance.deal.isGameOver()) {
                        //the local player (seat 0) won if holding the highest score
                        val leader = deal.players.maxByOrNull { it.score }
                        if (leader != null && leader.seatIndex == 0) {
                            GameSettings.instance.recordStat("GAME_WON")
                        }
                    }
                    // Online games end on the results screen and tell the owner the state is over;
                    // other games show the ranking and keep waiting for Ready.
                    if (Game.instance.deal.isGameOver() && Game.instance.mode.isOnline) {
                        if (!adService.isAdCooldownActive() && adService.checkInterstitialReady()) {
                            adService.showInterstitial()
                        }
                        Game.instance.scene?.showResults?.value = true
                        state.owner?.onStateChanged(state, null)
                    } else {
                        Game.instance.scene?.showRanking?.value = true
                    }
                    deal.state = DealState.PlayerReady
                }
            }
            gPlayer.resetPassed()
            // Every player's total grows by its handScore, including players with empty hands,
            // whose handScore was set before this deal.
            player.score = player.score + player.handScore
            ranks.add(gPlayer.role)
        }
        // One entry per deal, holding every player's role in list order.
        deal.rankHistory.add(ranks)

        deal.isExchangeRequired = true
        // The stats look only at the first player in the list: the local seat.
        if ((deal.players[0] as GamePlayer).role == SocialRank.President)
            GameSettings.instance.recordStat("NUMBER_DEAL_PRESIDENT")
        else if ((deal.players[0] as GamePlayer).role == SocialRank.Scum)
            GameSettings.instance.recordStat("NUMBER_DEAL_SCUM")
        if (deal.isMultiplayer) {
            // currentRound moves on only 0.2 s later, so isLastDeal holds on the last deal.
            if (!deal.isLastDeal) {
                val weakThis = WeakReference(this)
                // After 2 s scaled, the timer is reset and the AI seats are readied, which lets
                // handleEvent leave the state once the human seats are ready too.
                game.scene?.viewModelScope?.launch {
                    delay(TimeScaling.scaleDuration(2.0))

                    val dealState = weakThis.get()
                        ?: return@launch
                    deal.resetTimer()
                    dealState.advance()
                }

                //after 8 seconds instant ready if player still waiting
                game.scene?.viewModelScope?.launch {
                    delay(TimeScaling.scaleDuration(8.0))
                    weakThis.get()?.playAfk()
                }
            } else {
                // On the last multiplayer deal no Ready is awaited: the game end is sent, the held
                // states are cleared and the game is finished.
                deal.sendGameEnd()
                game.scene?.handEnabled?.value = false
                GameStateHolder.instance.activeState = null
                GameStateHolder.instance.pendingState = null
                Game.instance.finish(false)
            }
        } else {
            // For example, a swap already done gives 0.0 and clears the flag, otherwise 1.0 when
            // the last card holder was human, else 2.2.
            val delay = if(deal.isSwapDone) 0.0 else if (update) 1.0 else 2.2
            if(deal.isSwapDone) {
                deal.isExchangeRequired = true
                deal.resetPassed()
                deal.isSwapDone = false
            }
            val weakThis = WeakReference(this)
            game.scene?.viewModelScope?.launch {
                // The local val delay is a Double and can't be called, so this call reaches the
                // coroutine delay function.
                delay(TimeScaling.scaleDuration(delay))

                val stateDeal = weakThis.get()
                    ?: return@launch
                stateDeal.advance()
            }
        }
    }

    /**
     * Returns a copy of the pending seats, so callers can't change pendingPlayers through it.
     */
    override val seatOrder: ArrayList<Int> get() {
        val list = java.util.ArrayList<Int>()
        list.addAll(this.pendingPlayers)
        return list
    }

    /**
     * Each resolved event gives the AI seats another chance to ready.
     */
    override fun onEventResolved(event: GameEvent) {
        readyAiPlayers()
    }

    // Readies the AI seats; the state is left once every pending seat is ready.
    fun advance() {
        readyAiPlayers()
    }

    private fun readyAiPlayers() {
        val deal = Game.instance.deal as MultiplayerGame
        // Only the master sends Ready for AI seats, and seat 0 is skipped because the local player
        // readies itself or through playAfk.
        if (deal.isMaster) {
            val ites = this.pendingPlayers.iterator()
            while (ites.hasNext()) {
                val next = ites.next()
                if (next != 0 && deal.players[next].type == PlayerType.AI) {
                    deal.dispatch(GameEvent(EventType.Ready, next))
                }
            }
        }
    }

    override fun describe(): String {
        var str = "State: GameStateFinishDeal - waiting"
        for (next in this.pendingPlayers) {
            str = str + " - " + Game.instance.deal.players[next].name
        }
        return str
    }

    /**
     * Fast-forward form of finishDeal: same ranking and scoring, without delays, view coroutines
     * or stats, then it either readies the AI seats or ends the game.
     */
    private fun completeDeal() {
        val game = Game.instance
        val deal = game.deal as MultiplayerGame

        //is isLastDeal true if the rounds have reached the deal limit
        deal.isLastDeal = deal.currentRound >= (game.rule as GameRules).roundCount
        val ranks = java.util.ArrayList<SocialRank>()
        var firstHolder = true
        for (player in deal.players) {
            val gPlayer = player as GamePlayer
            if (gPlayer.hand.pile.size > 0) {
                val rank = deal.assignRank(false)
                gPlayer.role = rank
                player.handScore = deal.lostCount
                Game.instance.scene?.dealNumber?.value = deal.currentRound
                player.hand.pile = ArrayList()
                //reset turn index on all players
                gPlayer.viewModel.turnActive.value = false
                //update view current player
                gPlayer.viewModel.rank.value = gPlayer.role
                deal.isExchangeRequired = true
                if (firstHolder)
                    // Only the first card holder moves the round on, so one deal adds exactly one.
                    deal.currentRound++
                firstHolder = false
            }
            gPlayer.resetPassed()
            player.score = player.score + player.handScore
            ranks.add(gPlayer.role)
        }
        deal.rankHistory.add(ranks)
        deal.isExchangeRequired = true

        if (!deal.isGameOver()) {
            advance()
        } else {
            deal.sendGameEnd()
            GameStateHolder.instance.activeState = null
            GameStateHolder.instance.pendingState = null
            Game.instance.scene?.handEnabled?.value = false
            Game.instance.finish(false)
            this.owner?.onStateChanged(this, null)
            // The ad check runs 2 s after the game is finished and holds no reference to the
            // state.
            Game.instance.scene?.viewModelScope?.launch {
                delay(2000)
                val adService = AdService.instance
                if (!adService.isAdCooldownActive() && adService.checkInterstitialReady()) {
                    adService.showInterstitial()
                }
            }
        }
    } // completeDeal
}
