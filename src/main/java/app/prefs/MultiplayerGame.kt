/*
 * Runs a card match on top of GameDeal, for both offline and server-backed play. restoreFrom sets
 * up an offline game, either from a save or from scratch; startOnlineGame seats the server's
 * players around the local one; startDeal begins each later deal. As players leave a deal,
 * assignRank fills social ranks from the top for finishers and from the bottom for losers, and
 * rankOf turns the final scores into points that sendGameEnd reports. Outgoing moves pass through
 * sendEvent, which lets only play, pass, ready and swap through, and then performSendEvent, which
 * turns them into server actions. In both setup paths, seat 0 is the local player.
 */
package app.prefs

import com.summitgames.president.R
import ads.AdService
import ads.Analytics
import ads.LogLevel
import app.api.model.Player
import app.network.Action
import app.network.NetworkService
import app.ui.AppViewModel
import app.ui2.GamePlayerViewModel
import app.ui2.GameViewModel
import app.core.Card
import app.core.GameState
import app.core.PlayerType
import game.Debug
import game.Game
import game.GameDeal
import game.GameEvent
import game.EventType
import game.GameMode
import game.DealState
import game.state.GameStateDeal
import kotlin.math.max

class MultiplayerGame : GameDeal() {
    /**
     * Cards played so far in the current deal; startDeal replaces it with an empty list.
     */
    var playedCards: ArrayList<Card> = ArrayList()
    /**
     * Cards per hand, reset to cardsPerDeal at every setup and at every deal start.
     */
    var handSize = 0
    var isSwapDone = false
    var isExchangeRequired = false
    /**
     * Reversed rank order after a revolution; toggleRankOrder flips it, each deal start clears it,
     * and a save can restore it.
     */
    var isRevolution = false
        private set
    /**
     * Players still holding cards in this deal; assignRank counts it down from playerCount.
     */
    var playersLeft = 3
        private set
    /**
     * Players who lost out of this deal; each one takes the next position up from the bottom.
     */
    var lostCount = 0
        private set

    var isAutoPlay = false
        set(value) {
            // The scene's reactEnabled is updated only when the value really changes and the scene
            // is a GameViewModel; otherwise the flag is just stored.
            if (value != field) {
                field = value
                (Game.instance.scene as? GameViewModel)?.reactEnabled?.value = value
            }
        }

    /**
     * One list of social ranks per finished deal; restoreFrom rebuilds it from saved ordinals.
     */
    var rankHistory: ArrayList<ArrayList<SocialRank>> = ArrayList()
        private set

    fun notifyExchangeAnimDone() {
        // The event is dispatched for seat 0.
        dispatch(GameEvent(EventType.ExchangeAnimDone, 0))
    }

    fun toggleRankOrder() {
        isRevolution = !isRevolution
    }

    /**
     * Counts the players who beat this one: either a higher score, or an equal score with a lower
     * role ordinal, so ties fall back on the role. No one ahead gives 3 points, one ahead gives 1,
     * two give -1, and three or more give -3. With scores 10, 8, 8, 5, the tied 8 with the lower
     * role ordinal gets 1 and the other 8 gets -1.
     */
    override fun rankOf(playerIndex: Int): Int {
        val myScore = players[playerIndex].score
        val myRole = (players[playerIndex] as GamePlayer).role
        var ahead = 0
        for (i in players.indices) {
            if (i == playerIndex) continue
            val other = players[i]
            if (other.score > myScore ||
                (other.score == myScore && (other as GamePlayer).role.ordinal < myRole.ordinal)
            ) ahead++
        }
        return when (ahead) {
            0    -> 3
            1    -> 1
            2    -> -1
            else -> -3
        }
    }

    /**
     * True when at least two players have a strictly higher score; ties don't count, so with
     * scores 9, 9, 7 the 7 has two ahead but each 9 has none.
     */
    override fun hasTwoAhead(index: Int): Boolean {
        val myScore = players[index].score

        var countBetter = 0

        for (player in players) {

            if (player.score > myScore && player.seatIndex != index) {
                countBetter++
            }
        }

        return countBetter >= 2
    }

    /**
     * Call once for each player as they leave the deal, in the order they leave. playersLeft drops
     * first, so a finisher takes position playersLeft + lostCount, while a loser takes lostCount
     * before it is raised. With 4 players and no losers, the positions are 3, 2, 1, 0: President,
     * VicePresident, ViceScum, Scum. If the first player to leave lost, they take 0 (Scum), and
     * the next finisher still gets 2 + 1 = 3 (President).
     */
    fun assignRank(lost: Boolean): SocialRank {
        playersLeft--
        // players who lost take the lowest positions, the others rank above the remaining ones
        val position = if (lost) lostCount++ else playersLeft + lostCount

        // Positions count up from 0 at the bottom; each check picks a title from the distance to
        // the top and the table size, and any case not matched, position 0 among them, falls
        // through to Scum.
        if (position == playerCount - 1) {
            return SocialRank.President
        }
        if (position == playerCount - 2) {
            if (playerCount == 3)
                return SocialRank.Secretary
            return SocialRank.VicePresident
        }
        if (position == playerCount - 3) {
            if (playerCount == 5)
                return SocialRank.Secretary
            if (playerCount == 4)
                return SocialRank.ViceScum
            if (playerCount >= 6)
                return SocialRank.Minister
        }

        if (position == playerCount - 4) {
            if (playerCount == 5)
                return SocialRank.ViceScum
            if (playerCount == 6)
                return SocialRank.Concierge
            if (playerCount == 7)
                return SocialRank.Secretary
        }

        if (position == playerCount - 5) {
            if (playerCount == 6)
                return SocialRank.ViceScum
            if (playerCount == 7)
                return SocialRank.Concierge
        }

        if (position == playerCount - 6) {
            if (playerCount == 7)
                return SocialRank.ViceScum
        }
        return SocialRank.Scum
    }

    override fun performSendEvent(event: GameEvent, next: ArrayList<Int>, delay: Double) {
        // After the base class has handled the event, the server payload is built from the event's
        // own index or, when it has none, the state machine's cursor, plus the list of next
        // indices.
        super.performSendEvent(event, next, delay)
        println("DEBUG_MULTI performSendEvent: ${event.describe()}")
        val ids  = event.cards.map { it.id }

        val idx  = event.index ?: stateMachine.cursor()
        val payload: HashMap<String, Any?> = hashMapOf("index" to idx, "next" to next)
        // The delay is sent as a whole number, truncated by toInt, and only when it differs from
        // Debug.noDelay.
        if (delay != Debug.noDelay) payload["nextDelay"] = delay.toInt()
        // Moves by any seat other than the local one carry the acting player's server id under
        // "ia", found by mapping the local seat into the server list.
        if (event.playerIndex != 0) {
            val pi   = localToServer(event.playerIndex)
            payload["ia"] = onlinePlayers[pi].id
        }

        // Play and swap carry the card ids, while pass and ready send only the base payload; any
        // other event type sends nothing.
        if (event.type == EventType.Play) {
            payload["cards"] = ids
            Analytics.instance.log("send play $payload", LogLevel.Normal)

            if (Debug.isEnabled) println("send play ${players[event.playerIndex].name}")
            Game.instance.sendAction(Action.Play, payload)

        } else if (event.type == EventType.Pass) {
            Analytics.instance.log("send pass $payload", LogLevel.Normal)

            if (Debug.isEnabled) println("send pass ${players[event.playerIndex].name}")
            Game.instance.sendAction(Action.Pass, payload)

        } else if (event.type == EventType.Ready) {

            Game.instance.sendAction(Action.Ready, payload)
            if (Debug.isEnabled) println("send ready ${players[event.playerIndex].name}")

        } else if (event.type == EventType.Swap) {
            payload["cards"] = ids
            Analytics.instance.log("send swap $payload", LogLevel.Normal)

            if (Debug.isEnabled) println("send swap ${players[event.playerIndex].name}")
            Game.instance.sendAction(Action.Swap, payload)
        }
    }

    fun sendGameEnd() {
        // Does nothing until a deal has started. Points and totals are gathered per local seat,
        // then reported in server order by mapping each server index back to its local seat.
        if (!isDealStarted) return
        val scores = ArrayList<Int>()
        val totals = ArrayList<Int>()
        for (i in players.indices) {
            scores.add(rankOf(i))
            totals.add(players[i].score)
        }
        val playerScores = ArrayList<Map<String, Any>>()
        // Friendly games send an empty score list. For the local player, the stored product score
        // becomes the old score plus the points, never below zero: 4 with -3 gives 1, and 2 with
        // -3 gives 0.
        if (Game.instance.mode != GameMode.Friendly) {
            for ((i, player) in onlinePlayers.withIndex()) {
                val points = scores[serverToLocal(i)]
                val total  = totals[serverToLocal(i)]
                val scoreMap: HashMap<String, Any> =
                    hashMapOf("player_id" to player.id, "tournament_score" to total)
                scoreMap["score"] = points
                playerScores.add(scoreMap)
                if (player.id == myself.id) {
                    val newScore = max(0, player.score + scores[serverToLocal(i)])
                    AppViewModel.instance.product.value?.score = newScore
                }
            }
        }
        Analytics.instance.log("send end: $scores", LogLevel.Normal)

        Game.instance.sendAction(Action.End, hashMapOf("scores" to playerScores))
    }

    override fun sendEvent(event: GameEvent) {
        // Only play, pass, ready and swap reach the base sendEvent and so the server; every other
        // event is logged and dropped.
        if (event.type == EventType.Play || event.type == EventType.Pass ||
            event.type == EventType.Ready || event.type == EventType.Swap) {
            println("DEBUG_MULTI sendEvent ${event.describe()}")
            super.sendEvent(event)
        } else {
            println("DEBUG_MULTI sendEvent not sent: ${event.describe()}")
        }
    }

    override fun startDeal() {
        // Nothing happens when no one is seated. The state switches to dealing before the round
        // check, and once currentRound passes the rule's roundCount the game is finished instead
        // of dealt.
        if (players.isEmpty()) return

        val game = Game.instance
        stateMachine.setState(GameStateDeal())
        if (currentRound > (game.rule as GameRules).roundCount) {
            game.finish(true)
            return
        }

        // The stat is recorded only outside friendly games.
        if (!isFriendly) GameSettings.instance.recordStat("NUMBER_DEAL_PLAYED")
        isSwapDone = false
        isRevolution = false
        playersLeft = playerCount
        lostCount = 0

        // The dealer moves on one seat and play starts at the seat after it, but a seat holding
        // the Scum role both deals and leads; the first such player in seat order wins. With 4
        // seats, dealer 3 becomes 0 and play starts at 1, unless seat 2 is Scum, which makes both
        // 2.
        dealerIndex = (dealerIndex + 1) % playerCount
        currentIndex = (dealerIndex + 1) % playerCount
        for (d in players) {
            if ((d as GamePlayer).role == SocialRank.Scum) {
                currentIndex = d.seatIndex
                dealerIndex = d.seatIndex
                break
            }
        }
        playedCards = ArrayList()
        handSize = cardsPerDeal
        // Hand i goes to players[i], so the dealer must return no more hands than there are seated
        // players.
        hands = game.dealer.deal(playerCount, dealerIndex, (game.rule as GameRules).jokerCount)

        for (i in 0 until hands.size) {
            val p = players[i]
            (p as GamePlayer).assignHand(hands[i] as Trick)
            // Hand scores are per deal and start again at zero.
            p.handScore = 0
        }
        notifyDealt()
        Game.instance.scene?.dealHand()
    }

    override fun requestDealReady() {
        // DealReady is dispatched only outside friendly games.
        if (!isFriendly) dispatch(GameEvent(EventType.DealReady))
    }

    override fun onPlayerReady() {
        // The state is cleared before dispatching, so repeated calls send Ready for seat 0 only
        // once per ready phase.
        if (state == DealState.PlayerReady) {
            state = DealState.None
            dispatch(GameEvent(EventType.Ready, 0))
        }
    }

    override fun createCopy(): GameDeal {
        super.createCopy()
        return MultiplayerGame()
    }

    override fun restoreFrom(loaded: GameState) {
        // The save is used only when it is a GameSave that reports itself valid; otherwise a new
        // offline game starts. In both cases the revolution flag, the rank history and the queued
        // state-machine events are reset first.
        val save = (loaded as? GameSave)?.takeIf { it.isValid() }
        val game = Game.instance
        isRevolution = false
        rankHistory = ArrayList()
        stateMachine.events.clear()
        if (save != null) {
            try {
                currentRound = save.currentRound
                playerCount = save.nbPlayer
                playersLeft = save.remainingPlayer
                dealerIndex = save.dealerIndex
                currentIndex = save.currentPlayer
                isExchangeRequired = save.exchangeRequired
                isRevolution = save.revolutionActivated
                handSize   = cardsPerDeal
                lostCount   = save.lostNbPlayer
                // Ranks and card values are stored as enum ordinals and mapped back with values();
                // an ordinal out of range throws and lands in the catch below.
                for(h in save.roundHistory) {
                    val hl = ArrayList<SocialRank>()
                    for (x in h) hl.add(SocialRank.values()[x])
                    rankHistory.add(hl)
                }
                hands = ArrayList()
                for (pl in save.playerArray) {
                    val decoded = Trick()
                    // Hand colours and values are parallel arrays, and having fewer colours than
                    // values counts as a corrupt save.
                    if (pl.handColor.size < pl.handValue.size) throw Exception()
                    for (j in 0 until pl.handValue.size) {
                        val rank       = Card.CardRank.values()[pl.handValue[j]]
                        var colorVal = pl.handColor[j]
                        var deck       = 0
                        // colour values of 10 and above mark the second deck
                        if (colorVal >= 10) { deck = 1; colorVal -= 10 }
                        val suit       = Card.Suit.values()[colorVal]
                        val card       = OrderedCard(suit, rank)
                        card.deck = deck
                        decoded.pile.add(card)
                    }
                    decoded.organize()
                    hands.add(decoded)
                }
            } catch (e: Exception) {
                // On any decoding failure the history is dropped and fresh hands are dealt, while
                // the counters already read from the save are kept.
                rankHistory = ArrayList()
                hands = game.dealer.deal(playerCount, dealerIndex, (game.rule as GameRules).jokerCount)
            }

        } else {
            if (!isFriendly) {
                GameSettings.instance.recordStat("GAME_PLAYED")
                GameSettings.instance.recordStat("NUMBER_DEAL_PLAYED")
            }
            // A game session begins: counted while an interstitial is owed.
            AdService.instance.updateSessionCounter()
            // A new game starts at round 1 with a random dealer, and the seat after the dealer
            // leads.
            currentRound = 1
            playerCount = game.rule.playerCount
            playersLeft = playerCount
            lostCount = 0

            dealerIndex = game.randomInt(playerCount)
            currentIndex = (dealerIndex + 1) % playerCount
            handSize = cardsPerDeal
            stateMachine.setState(GameStateDeal())
            hands = game.dealer.deal(playerCount, dealerIndex, (game.rule as GameRules).jokerCount)

        }

        // Seat 0 gets the localized name for the local player. Each AI seat draws a random name
        // and removes it from the pool, so names don't repeat, and the pool needs at least one
        // name per AI seat.
        var namePool = app.settings2.GameSettings.settings.aiNames.toMutableList()
        for ((index, hand) in hands.withIndex()) {
            var type = if (index == 0) PlayerType.Human else PlayerType.AI
            // When DebugFlags.isDebug is set, every seat, seat 0 included, is AI-controlled.
            if (DebugFlags.isDebug) type = PlayerType.AI
            val name = if (index == 0) {
                AppViewModel.instance.app.getString(R.string.ME)
            } else {
                val pick = namePool.indices.random(); val n = namePool[pick]; namePool.removeAt(pick); n
            }
            val p = GamePlayer(index, hands.size, name, "", "", "", -1, type, GamePlayerViewModel())
            // Saved players are matched by seat index and replace the generated name, scores and
            // role.
            if (save != null) {
                val pl = save.playerArray[p.seatIndex]
                p.name = pl.name
                p.score = pl.score
                p.handScore = pl.handScore
                p.role = SocialRank.values()[pl.status]
            }
            p.assignHand(hand as Trick)
            players.add(p)
        }

        // With a save, a new deal starts when the local hand is empty and an exchange was pending;
        // a fresh game only announces the deal.
        if (save != null) {
            stateMachine.setState(GameStateDeal())
            if (hands[0].pile.size == 0 && save.exchangeRequired)
                startDeal()
        } else
            notifyDealt()

        if (DebugFlags.isDebug) {
        }
    }

    override fun startOnlineGame(
        myself: Player,
        onlinePlayers: ArrayList<Player>,
        serverDealer: Int,
        master: String,
        gameId: String
    ) {

        // seatOffset is raised by one for each server entry that comes before myself, counting on
        // from its current value. isWaiting is cleared as soon as another non-AI player is
        // present. Unlike the offline path, the dealer, mapped from its server index, also leads.
        isMultiplayer = true
        this.gameId = gameId

        val game      = Game.instance

        val msg       = "start- seed: ${game.random.seed} - dealer: $serverDealer - master: $master"
        Analytics.instance.clear()
        Analytics.instance.log(msg, LogLevel.Normal)

        this.onlinePlayers = onlinePlayers
        this.myself = myself
        this.master = master
        isMaster = master == myself.id
        rankHistory = ArrayList()
        if (!isFriendly) {
            GameSettings.instance.recordStat("GAME_PLAYED")
            GameSettings.instance.recordStat("NUMBER_DEAL_PLAYED")
        }
        AdService.instance.updateSessionCounter()

        for (p in onlinePlayers) {
            if (p.id == myself.id) break
            seatOffset = seatOffset + 1
        }
        for (p in onlinePlayers) {
            if (!p.ai && p.id != myself.id) {
                isWaiting = false
                break
            }
        }

        currentRound = 1
        playerCount = game.rule.playerCount
        dealerIndex = serverToLocal(serverDealer)
        currentIndex = dealerIndex
        handSize  = cardsPerDeal
        isExchangeRequired = false
        isDealWaiting = false

        playersLeft  = playerCount

        // The deal state is set only outside friendly games.
        if (!isFriendly)
            stateMachine.setState(GameStateDeal())
        hands = game.dealer.deal(playerCount, dealerIndex, (game.rule as GameRules).jokerCount)


        var i = 0
        for (hand in hands) {
            val pi = localToServer(i)
            // Seat 0 is the local human; other seats are AI when the server marks them so and
            // remote humans otherwise. Each seat's name, colour, picture, country and score come
            // from the server entry at localToServer(i).
            val type = when {
                i == 0                     -> PlayerType.Human
                onlinePlayers[pi].ai -> PlayerType.AI
                else                       -> PlayerType.Human
            }
            val name = onlinePlayers[pi].username
            val country = onlinePlayers[pi].countryCode
            val picture = onlinePlayers[pi].picture
            val color = onlinePlayers[pi].usernameColor
            val p = GamePlayer(i, hands.size, name, color, picture, country, onlinePlayers[pi].score, type, GamePlayerViewModel())
            p.assignHand(hand as Trick)
            players.add(p)
            if (NetworkService.instance.isAvailable()) {
                val flags = "" + (if (type == PlayerType.AI) "- AI -" else "")
            }
            i++
        }

    }
    fun notifyCardSent(sender: GamePlayer, cards: ArrayList<Card>) {
        // CardSent is dispatched for the sender's seat.
        dispatch(GameEvent(EventType.CardSent, sender.seatIndex))
    }

    /**
     * True when no deal is running or the current turn has finished.
     */
    fun canContinue(): Boolean = !isDealStarted || isTurnFinished
    fun broadcastCards(player: GamePlayer, cards: ArrayList<Card>) {
        // Every player is told about the cards, including the one who played them.
        for (c in players) c.onCardsPlayed(player, cards)
    }


}
