package game.state

import androidx.lifecycle.viewModelScope
import app.prefs.GamePlayer
import app.prefs.GameRules
import app.prefs.GameSettings
import app.prefs.MultiplayerGame
import app.prefs.SocialRank
import app.services.GameServices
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
import game.model.PlayerType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Waits for a Ready event from each pending seat after a deal. When the last one arrives it leaves
 * the state.
 */
class GameStateFinishDeal : GameState() {
    private var pendingPlayers = ArrayList<Int>()

    init {
        val deal = Game.getInstance().deal
        // In multiplayer every seat id must report Ready. Single player waits only for the local
        // seat 0.
        if (deal.isMultiplayer) {
            for (i in 0 until deal.seats.size) {
                this.pendingPlayers.add(deal.getSeatIdAt(i))
            }
        } else {
            this.pendingPlayers.add(0)
        }
    }

    fun leaveState() {
        this.stateListener?.onStateChanged(this, null)
        Game.getInstance().session?.resetSession()
        Game.getInstance().deal.close()
    }

    override fun acceptsEvent(event: GameEvent): Boolean {
        // Once a seat's Ready has been handled, that seat is no longer pending, so a second Ready
        // from it is rejected.
        return event.type == EventType.Ready && this.pendingPlayers.contains(event.player)
    }

    override fun autoReady() {
        //auto ready the local player if still pending
        if (this.pendingPlayers.contains(0)) {
            Analytics.getInstance().log("AFK autoready", LogLevel.Normal)
            val game = Game.getInstance()
            game.deal.dealState = DealState.None
            val i = game.deal.moveCount - 1
            // The counter grows only while moveCount - 1 is below timeLimit. For example, with
            // moveCount 5 and timeLimit 10, 4 < 10, so it increments. A null counter becomes 0.
            if (i < (game.rule as GameRules).timeLimit) {
                game.session?.turnCounter?.value = game.session?.turnCounter?.value?.plus(1) ?: 0
            }
            game.session?.waitingFlag?.value = false
            game.deal.raise(GameEvent(EventType.Ready, 0))
        }
    }

    override fun executeEvent(event: GameEvent) {
        println("GameStateFinishDeal executeEvent " + event.describe())
        // Removes only the first matching entry. The break stops the loop right after removeAt
        // shifts the indices.
        for (i in 0 until this.pendingPlayers.size) {
            if (this.pendingPlayers[i] == event.player) {
                this.pendingPlayers.removeAt(i)
                break
            }
        }
        val deal = Game.getInstance().deal as MultiplayerGame
        // The waiting text is shown only to the local player, and only while other seats are still
        // pending.
        if (!deal.isDealOver() && event.player == 0 && deal.isMultiplayer && this.pendingPlayers.size > 0) {
            Game.getInstance().session?.statusText?.value = AppViewModel.getInstance().app.getString(R.string.WAITING_OTHERS)
        }
        val a = ArrayList<Int>()
        a.add(0)
        a.add(1)
        a.add(2)
        a.add(3)
        deal.startTurnTimer(a, 30.0)
        // The deal-over check below still runs after leaving the state.
        if (this.pendingPlayers.size == 0) {
            leaveState()
        }
        if (deal.isDealOver()) {
            if (deal.activeTurn.pending.isEmpty()) {
                deal.skipTurn()
                // When the active turn has nothing pending, seat 0 and the AI seats are readied
                // without input.
                if (this.pendingPlayers.contains(0)) {
                    deal.raise(GameEvent(EventType.Ready, 0))
                }
                readyAiPlayers()
            } else {
                deal.activeTurn.advance()
            }
        }
    }

    override fun finishDeal() {
        val game = Game.getInstance()
        val deal = game.deal as MultiplayerGame

        deal.autoPlay = false
        if (Debug.isEnabled()) println("DEBUG_MULTI: finish deal")

        if (deal.isDealOver()) {
            completeDeal()
            return
        }
        if (deal.isMultiplayer) {
            readyAiPlayers()
        }
        deal.players[0].clearSelection()
        // The deal counts as timed out once moveCount reaches the rule's timeLimit.
        deal.timedOut = deal.moveCount >= (game.rule as GameRules).timeLimit
        //set player and enemy roles after this deal, assign role only if player has cards.
        val ranks = java.util.ArrayList<SocialRank?>()
        var update = false
        for (player in deal.players) {
            val gPlayer = player as GamePlayer
            // Only players still holding cards get a rank. assignRank is called in player-list
            // order.
            if (gPlayer.hand.cards.size > 0) {
                val rank = deal.assignRank(false)
                gPlayer.role = rank
                player.passCount = deal.lostCount
                update = player.type == PlayerType.Human
                // Lets the delayed coroutines return early once this state object has been
                // collected, instead of keeping it alive.
                val strong = WeakReference(this)
                game.session?.viewModelScope?.launch {
                    delay(TimeScaling.scaleDuration(.2))

                    if (strong.get() == null) return@launch

                    Game.getInstance().session?.roundNumber = deal.roundCount
                    // The lambda captures the var `update`, so it reads the value left after the
                    // whole loop, not the value for this player.
                    if (!update) gPlayer.refreshSeat()
                    player.hand.cards = ArrayList()
                    gPlayer.viewModel.turnIndex.value = 0
                    //update view current player
                    gPlayer.viewModel.currentPlayer.value = gPlayer.role
                    deal.revolution = true
                    deal.moveCount++
                }
                game.session?.viewModelScope?.launch {
                    delay(2000)
                    val state = strong.get()
                        ?: return@launch

                    val adService = AdService.getInstance()
                    if (!adService.isAdCooldownActive() && adService.checkInterstitialReady()) {
                        // Outside single matches, an ad is shown only when moveCount is a multiple
                        // of 3. For example, 6 shows one and 7 does not.
                        if (!Game.getInstance().options.isSingleMatch && Game.getInstance().deal.moveCount % 3 == 0) {
                            adService.showInterstitial()
                        }
                    }
                    if (Game.getInstance().deal.isGameOver()) {
                        //the local player (seat 0) won if holding the highest score
                        val leader = deal.players.maxByOrNull { it.score }
                        if (leader != null && leader.seat == 0) {
                            GameSettings.getInstanceLazy()!!.recordStat("GAME_WON")
                        }
                    }
                    if (Game.getInstance().deal.isGameOver() && Game.getInstance().options.isSingleMatch) {
                        if (!adService.isAdCooldownActive() && adService.checkInterstitialReady()) {
                            adService.showInterstitial()
                        }
                        Game.getInstance().session?.gameOverVisible?.value = true
                        state.stateListener?.onStateChanged(state, null)
                    } else {
                        Game.getInstance().session?.waitingFlag?.value = true
                    }
                    deal.dealState = DealState.PlayerReady
                }
            }
            // Reset and scoring apply to every player, including those without cards.
            gPlayer.reset()
            player.score = player.score + player.roundPoints
            ranks.add(gPlayer.role)
        }
        // Adds one entry per deal, with one role per player in list order.
        deal.rankHistory.add(ranks)

        deal.revolution = true
        // The stats look only at the last player in the list.
        if ((deal.players.last() as GamePlayer).role == SocialRank.President)
            GameSettings.getInstanceLazy()!!.recordStat("NUMBER_DEAL_PRESIDENT")
        else if ((deal.players.last() as GamePlayer).role == SocialRank.Scum)
            GameSettings.getInstanceLazy()!!.recordStat("NUMBER_DEAL_SCUM")
        if (deal.isMultiplayer) {
            if (!deal.isGameOver()) {
                // If the game is not over, it advances after 2 scaled seconds. After 8 scaled
                // seconds, seat 0 is readied if it is still pending.
                val strong = WeakReference(this)
                game.session?.viewModelScope?.launch {
                    delay(TimeScaling.scaleDuration(2.0))

                    val dealState = strong.get()
                        ?: return@launch
                    deal.resetTimer()
                    dealState.advance()
                }

                //after 8 seconds instant ready if player still waiting
                game.session?.viewModelScope?.launch {
                    delay(TimeScaling.scaleDuration(8.0))
                    strong.get()?.autoReady()
                }
            } else {
                deal.sendGameEnd()
                game.session?.dealActive?.value = false
                GameStateHolder.getInstance().setActiveState(null)
                GameStateHolder.getInstance().setPendingState(null)
                deal.endSession()
                GameServices.getInstance().onGameOver()
            }
        } else {
            // The delay is 0 after a swap, 1.0 if the last player checked was human, and 2.2
            // otherwise.
            val delay = if(deal.swapDone) 0.0 else if (update) 1.0 else 2.2
            if(deal.swapDone) {
                deal.revolution = true
                deal.resetTurn()
                // Clearing swapDone means the zero-delay path applies only once per swap.
                deal.swapDone = false
            }
            val strong = WeakReference(this)
            game.session?.viewModelScope?.launch {
                delay(TimeScaling.scaleDuration(delay))

                val stateDeal = strong.get()
                    ?: return@launch
                stateDeal.advance()
            }
        }
    }

    override fun getPendingPlayers(): ArrayList<Int> {
        // Returns a copy, so callers cannot change the pending list.
        val list = java.util.ArrayList<Int>()
        list.addAll(this.pendingPlayers)
        return list
    }

    override fun onPlayerEvent(event: GameEvent) {
        readyAiPlayers()
    }

    private fun readyAiPlayers() {
        val deal = Game.getInstance().deal as MultiplayerGame
        if (deal.isAiTurn) {
            val ites = this.pendingPlayers.iterator()
            while (ites.hasNext()) {
                val next = ites.next()
                // Seat 0 is never auto-readied here. The seat id is used as an index into players.
                if (next != 0 && deal.players[next].type == PlayerType.AI) {
                    deal.raise(GameEvent(EventType.Ready, next))
                }
            }
        }
    }

    override fun describeState(): String {
        var str = "State: GameStateFinishDeal - waiting"
        for (next in this.pendingPlayers) {
            str = str + " - " + Game.getInstance().deal.players[next].name
        }
        return str
    }

    /**
     * Runs the same ranking and scoring as finishDeal, but with no delayed UI steps. It is used
     * when the deal is already over.
     */
    private fun completeDeal() {
        val game = Game.getInstance()
        val deal = game.deal as MultiplayerGame

        //is timed_out true if moves has reached the auto play limit
        deal.timedOut = deal.moveCount >= (game.rule as GameRules).timeLimit
        val ranks = java.util.ArrayList<SocialRank?>()
        for (player in deal.players) {
            val gPlayer = player as GamePlayer
            if (gPlayer.hand.cards.size > 0) {
                val rank = deal.assignRank(false)
                gPlayer.role = rank
                player.passCount = deal.lostCount
                Game.getInstance().session?.roundNumber = deal.roundCount
                player.hand.cards = ArrayList()
                //reset turn index on all players
                gPlayer.viewModel.turnIndex.value = 0
                //update view current player
                gPlayer.viewModel.currentPlayer.value = gPlayer.role
                deal.revolution = true
                deal.moveCount++
            }
            gPlayer.reset()
            player.score = player.score + player.roundPoints
            ranks.add(gPlayer.role)
        }
        deal.rankHistory.add(ranks)
        deal.revolution = true

        if (!deal.isGameOver()) {
            advance()
        } else {
            deal.sendGameEnd()
            GameStateHolder.getInstance().setActiveState(null)
            GameStateHolder.getInstance().setPendingState(null)
            Game.getInstance().session?.dealActive?.value = false
            deal.endSession()
            GameServices.getInstance().onGameOver()
            this.stateListener?.onStateChanged(this, null)
            Game.getInstance().session?.viewModelScope?.launch {
                // This delay is a fixed 2000 ms and is not passed through TimeScaling.
                delay(2000)
                val adService = AdService.getInstance()
                if (!adService.isAdCooldownActive() && adService.checkInterstitialReady()) {
                    adService.showInterstitial()
                }
            }
        }
    } // completeDeal
}
