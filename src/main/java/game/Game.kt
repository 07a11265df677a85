package game

import app.core.DeckSource
import ads.GameStateHolder
import app.api.model.Player
import app.network.Action
import app.network.MultiplayerSocket
import app.network.PlayerStatus
import app.ui.AppViewModel
import app.prefs.Deck
import app.prefs.GameRules
import app.prefs.GameSave
import app.prefs.MultiplayerGame
import app.settings2.GameSettings
import app.ui2.GameBoardViewModel
import app.ui2.GameViewModel
import game.state.GameStatePlay

/**
 * The game being played on this device: its deal, rules, mode, dealer and random source, and the
 * screen view models that show it.
 */
class Game {
    companion object {
        val instance = Game()
    }

    /** Random draws from a seed; the seed and the number of draws rebuild it (saves, online). */
    class SeededRandom(val seed: Long) {
        private val random = java.util.Random(seed)
        var count = 0
            private set

        fun nextInt(n: Int): Int {
            count++
            return (random.nextDouble() * n).toInt()
        }
    }

    var deal = MultiplayerGame()
    var rule = GameRules()
    var mode = GameMode.Local
    var dealer: DeckSource = Deck()
    var scene: GameViewModel? = null
    var baseViewModel: GameBoardViewModel? = null
        private set
    var random = SeededRandom(System.currentTimeMillis())
    var tournamentId: String? = null

    // Strategy of the AI seats: 0 plays the smallest cards, 100 the best scored play.
    val aiLevel: Int
        get() = GameSettings.settings.aiLevel * 50

    // The game screen comes up after the game was started (local or online): it draws the hands
    // dealt so far, then the deal goes on, or the turn under way begins on it.
    fun attachBoard(b: GameBoardViewModel) {
        baseViewModel = b
        if (deal.players.isEmpty()) return
        scene?.dealHand()
        if (!deal.isDealStarted) deal.notifyDealt()
        else (deal.stateMachine.current as? GameStatePlay)?.enter()
    }

    fun randomInt(n: Int): Int = random.nextInt(n)

    fun reseed(seed: Long, drawn: Int = 0) {
        random = SeededRandom(seed)
        repeat(drawn) { random.nextInt(1) }
    }

    /** Starts the local game against the AI: the saved one when there is one, else a new one. */
    fun startLocalGame() {
        mode = GameMode.Local
        rule.loadFromSettings()
        val save = GameSave.load()
        if (save.hasCurrentGame && save.isValid()) reseed(save.seed, save.nbRandomAsked)
        else reseed(System.currentTimeMillis())
        deal = MultiplayerGame()
        deal.restoreFrom(save)
        scene?.dealHand()
        if (!deal.isDealStarted && scene != null) deal.notifyDealt()
        saveGame()
    }

    fun saveGame() {
        if (mode.isOnline) return
        val save = GameSave()
        save.seed = random.seed
        save.nbRandomAsked = random.count
        save.save()
    }

    /** The game is over: the save is cleared and the results show. */
    fun finish(showResults: Boolean) {
        deal.resetTimer()
        if (!mode.isOnline) GameSave().clearSave()
        if (showResults) scene?.showResults?.value = true
    }

    // Online: the account's player, the id this device plays under, and the room socket in use.
    val localPlayer: Player
        get() = AppViewModel.instance.product.value!!
    var localPlayerId: String? = null
    private var isPrivateMatch = false

    /**
     * Starts an online match: every device deals from the seed, the dealer is the seed's first
     * draw, and the master runs the AI seats. The rules are the fixed online ones.
     */
    fun startMatch(seed: Long, players: List<Player>, master: String, id: String, private: Boolean, tournamentId: String?) {
        this.tournamentId = tournamentId
        isPrivateMatch = private
        localPlayerId = localPlayer.id
        rule = if (private) GameRules().longMatch() else GameRules().shortMatch()
        reseed(seed)
        deal = MultiplayerGame()
        deal.startOnlineGame(localPlayer, ArrayList(players), randomInt(players.size), master, id)
        OnlineRelay.listen()
    }

    /** Restarts a dropped match from its seed and replays its history. */
    fun resumeMatch(seed: Long, players: List<Player>, master: String, id: String, private: Boolean, tournamentId: String?, history: ArrayList<Any?>) {
        startMatch(seed, players, master, id, private, tournamentId)
        OnlineRelay.replay(history)
    }

    fun sendAction(action: Action, map: HashMap<String, Any?>) {
        // The host's answer to a join request goes out from the room, before any game.
        if (action == Action.Join) return MultiplayerSocket.instance.send(action, map)
        if (!mode.isOnline) return
        // A match that ended is no longer offered for resume.
        if (action == Action.End) {
            GameStateHolder.instance.matchId = null
            GameStateHolder.instance.savedRoomId = null
        }
        if (isPrivateMatch) MultiplayerSocket.instance.send(action, map) else PlayerStatus.instance.send(action, map)
    }
}
