/*
 * Runs the lobby for private four-seat rooms. It fetches the room list, creates a room by sending
 * a match request and then opening a socket to the returned id, and reacts to socket events as
 * they arrive. The "find", "start", "resume", "disconnect" and "join" events update the observable
 * player list; on start or resume, the seed, players, master and id go to the shared game object
 * and the app moves to the game scene. The connection callbacks decide whether a dropped link just
 * clears a resumable room or shows an error snack. The plain fields connecting, roomId,
 * isResumable, isGameStarted and roomFull are shared by these paths and are cleared together by
 * reset.
 */
package online.garrevo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.network.Action
import app.network.MultiplayerSocket
import app.network.NetworkService
import app.network.SocketListener

import app.api.model.ApiError
import app.api.model.Game
import app.api.model.MatchMakingRequest
import app.api.model.MatchResponse
import app.api.model.Player
import app.api.model.PlayerMapper

import ads.Analytics
import ads.GameStateHolder
import ads.SoundManager

import game.GameMode

import app.ui.AppViewModel
import app.ui.AppViewModel.Scene

import app.settings2.GameSettings

import com.summitgames.president.R

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GarreVoViewModel : ViewModel(), SocketListener {
    val games = mutableStateOf<List<Game>>(listOf())
    val currentGame = mutableStateOf<Game?>(null)
    val loading = mutableStateOf<Boolean>(false)
    val gameName = mutableStateOf<String>("")
    val joinPending = mutableStateOf(false)
    val creating = mutableStateOf(false)
    val fillRequested = mutableStateOf(false)
    val firstLoad = mutableStateOf(true)
    /**
     * Read from the settings once, when the model is built; after that it changes only through
     * setComputerLevel and is sent with the match request in createGame.
     */
    val computerLevel = mutableStateOf(GameSettings.settings.aiLevel)
    /**
     * Observable roster. Each socket event either replaces it or trims it, and acceptPlayer and
     * rejectPlayer also remove the player they answer.
     */
    val players = mutableStateListOf<Player>()
    /**
     * Becomes true only on a start or resume event; the timeout in resumeGame reads it.
     */
    var isGameStarted = false
        private set
    private var connecting = false
    private var roomId: String? = null
    var isResumable = false
        private set
    /**
     * Becomes true when the roster holds exactly four players after a find event; only reset
     * clears it.
     */
    private var roomFull = false

    /**
     * Branches on the "event" string, and a message without one is ignored. Player lists arrive as
     * lists of maps, which PlayerMapper.fromMap converts.
     */
    override fun onMessage(message: HashMap<String, Any?>) {
        val event = message["event"] as? String ?: return
        val vm = AppViewModel.instance

        if (event == "find") {
            val playersList =
                message["players"] as? ArrayList<HashMap<String, Any?>>
            if (playersList != null) {
                val p = playersList.map { playerMap ->
                    PlayerMapper.fromMap(playerMap)
                }
                players.clear()
                players.addAll(p)
            }
            // The count is checked even when no player list came in, so a find without players
            // still sets roomFull if four players are already stored.
            if (players.size == 4) {
                roomFull = true
            }
        } else if (event == "start") {
            // A start without a player list returns here and leaves everything unchanged.
            val playersList =
                message["players"] as? ArrayList<HashMap<String, Any?>> ?: return
            val p = playersList.map { playerMap ->
                PlayerMapper.fromMap(playerMap)
            }
            players.clear()
            players.addAll(p)
            // The seed may arrive as a Long or an Int, depending on its size after decoding; an
            // Int is widened, so 42 becomes 42L and both shapes reach the game as a Long.
            val seed =
                (message["seed"] as? Long) ?: (message["seed"] as? Int)?.toLong()
            val master = message["master"] as? String
            val gameId = message["id"] as? String

            // A missing field aborts. For a resumable session this drops the saved room and
            // disconnects; otherwise the room is reset and a connection error is shown.
            if (seed == null || master == null || gameId == null) {
                abortGame()
                return
            }
            SoundManager.instance.stopSounds()
            // The room id and a start time in whole seconds are saved; for example, 12345678 ms is
            // stored as 12345. resumeGame later reconnects through savedRoomId.
            GameStateHolder.instance.savedRoomId = roomId
            GameStateHolder.instance.savedStartTime =
                System.currentTimeMillis() / 1000L
            isGameStarted = true
            game.Game.instance.mode = GameMode.Multiplayer
            // The match gets the freshly mapped list p, not the observable roster.
            game.Game.instance.startMatch(
                seed,
                p,
                master,
                gameId,
                true,
                null
            )
            vm.navigate(Scene.Game)
        } else if (event == "resume") {
            // Unlike start, a resume without a player list carries on with the roster already
            // held, and no room id or start time is saved.
            val playersList =
                message["players"] as? ArrayList<Map<String, Any?>>
            if (playersList != null) {
                val p = playersList.map { playerMap ->
                    PlayerMapper.fromMap(playerMap)
                }
                players.clear()
                players.addAll(p)
                // Any player count other than four aborts before the seed is even read.
                if (p.size != 4) {
                    Analytics.instance.log("BUG: start without 4 players ")
                    abortGame()
                    return;
                }
            }
            val seed =
                (message["seed"] as? Long) ?: (message["seed"] as? Int)?.toLong()
            val master = message["master"] as? String
            val gameId = message["id"] as? String
            if (seed == null || master == null || gameId == null) {
                abortGame()
                return
            }

            // The history falls back to an empty list when it is absent or has another type.
            val history = (message["history"] as? ArrayList<Any?>) ?: arrayListOf()
            isGameStarted = true
            SoundManager.instance.stopSounds()
            game.Game.instance.mode = GameMode.Multiplayer
            // The roster is copied into a new ArrayList, so later edits to the observable list do
            // not reach the match.
            game.Game.instance.resumeMatch(
                seed,
                ArrayList(players.toList()),
                master,
                gameId,
                true,
                null,
                history
            )
            vm.navigate(Scene.Game)
        } else if (event == "disconnect") {
            val disconnectedPlayer = message["player"] as? String
            // The new master is applied before the player check, so a message that carries only a
            // master still updates the current game.
            val replacementMaster = message["master"] as? String
            if (!replacementMaster.isNullOrEmpty()) {
                currentGame.value?.master = replacementMaster
            }
            if (disconnectedPlayer.isNullOrEmpty()) return
            players.removeAll { elem: Player -> elem.id == disconnectedPlayer }
        } else if (event == "join" && joinPending.value ?: false) {
            val isAllowed = (message["is_allowed"] as? Boolean) ?: false
            if (isAllowed) {
                joinPending.value = false
                vm.clearOverlay()
                vm.navigate(Scene.GarreVoWaiting)
            } else {
                reset()
                vm.clearOverlay()
            }
        }
    }

    /**
     * When a room is set and a resumable session loses its link, the saved room is cleared without
     * a message. Every other case resets the room and shows the connection error snack.
     */
    override fun onConnectionChanged(connected: Boolean) {
        if (roomId != null) {
            if (isResumable && !connected) {
                GameStateHolder.instance.savedRoomId = null
                resetRoomName()
            } else {
                resetRoomName()
                AppViewModel.instance.displaySnackMessage(
                    AppViewModel.instance.app.getString(R.string.CONNEXION_ERROR_DESC)
                )
            }
        } else {
            resetRoomName()
            AppViewModel.instance.displaySnackMessage(
                AppViewModel.instance.app.getString(R.string.CONNEXION_ERROR_DESC)
            )
        }
    }

    /**
     * During creation, the socket is dropped if the create overlay was closed in the meantime.
     * Otherwise a local Game is built with the current user as master and an empty player list,
     * and the waiting scene opens. A resumed session shows the resume overlay instead.
     */
    override fun onConnected() {
        if (creating.value == true) {
            if (AppViewModel.instance.overlay.value != Scene.GarreVoCreate) {
                MultiplayerSocket.instance.setListener(null)
                MultiplayerSocket.instance.disconnect()
                return
            }
            val user = AppViewModel.instance.product.value
            // With no current user, creating stays true and no navigation happens.
            user?.let {
                creating.value = false
                val ps = listOf<Player>()
                currentGame.value =
                    Game(roomId ?: "", gameName.value, user.id, "", 4, true, ps)
                players.clear()
                creating.value = false
                val vm = AppViewModel.instance
                vm.clearOverlay()
                vm.navigate(Scene.GarreVoWaiting)
            }
        } else if (isResumable) {
            AppViewModel.instance.overlay.value = Scene.Resume
        }
    }

    /**
     * Returns null when the player list is empty or when no player's id equals the game's master.
     */
    fun findMaster(game: Game): Player? {
        if (game.players.isEmpty()) return null
        return game.players.firstOrNull { e -> e.id == game.master }
    }

    /**
     * The loading flag blocks a second call while one is running. On error the previous list is
     * kept, and firstLoad is cleared after either outcome.
     */
    suspend fun getPrivateGames() {
        if (loading.value == true) return
        loading.value = true
        val res = NetworkService.instance.getPrivateGames()
        val privateGames: List<Game>? = res.first
        val err: ApiError? = res.second
        if (privateGames != null) games.value = privateGames
        loading.value = false
        firstLoad.value = false
    }

    /**
     * Returns false when either the user or the current game is missing.
     */
    fun isMaster(): Boolean {
        val user = AppViewModel.instance.product.value
        val game = this.currentGame.value
        if (user == null || game == null) {
            return false
        }

        return user.id == game.master
    }

    /**
     * acceptPlayer sends the same Join action and differs only in is_allowed. Both do nothing
     * without a current game, and both remove the player from the local roster.
     */
    fun rejectPlayer(playerId: String) {
        val gid = currentGame.value?.id ?: return
        val map = HashMap<String, Any?>().apply {
            put("is_allowed", false)
            put("player_id", playerId)
            put("game_id", gid)
        }
        game.Game.instance.sendAction(Action.Join, map)
        players.removeAll { it.id == playerId }
    }

    fun acceptPlayer(playerId: String) {
        val gid = currentGame.value?.id ?: return
        val map = HashMap<String, Any?>().apply {
            put("is_allowed", true)
            put("player_id", playerId)
            put("game_id", gid)
        }
        game.Game.instance.sendAction(Action.Join, map)
        players.removeAll { it.id == playerId }
    }

    /**
     * Guarded by joinPending. When no room id is stored, the flag stays set but no connection is
     * opened; the answer comes back as a "join" event in onMessage.
     */
    fun requestJoin() {
        if (joinPending.value == true) return
        joinPending.value = true
        connecting = true
        roomId?.let { MultiplayerSocket.instance.connect(this, it) }
    }

    /**
     * Needs a non-empty name and no creation already running. The match request gives the room id,
     * and onConnected finishes the creation once the socket is up.
     */
    fun createGame() {
        if (gameName.value.isNullOrEmpty()) return
        if (creating.value == true) return
        creating.value = true

        // The listener is read through a weak reference after the request; if it has been cleared,
        // connected stays false and the creation is aborted.
        val ref = WeakReference(this)

        viewModelScope.launch {
            val res = NetworkService.instance.match(
                MatchMakingRequest(computerLevel.value, gameName.value, null, true, 4)
            )

            var response: MatchResponse? = res.first
            var error: ApiError? = res.second

            // If the create overlay was left while the request was in flight, the result is
            // dropped and creating stays true.
            if (AppViewModel.instance.overlay.value != Scene.GarreVoCreate) {
                return@launch
            }

            if (error != null) {
                // On a non-resumable path, abortGame calls resetRoomName and then reset, which
                // clears creating.
                abortGame()
            } else {
                var connected = false
                if (response != null) {
                    setRoomId(response.id)
                    setConnecting(true)
                    ref.get()?.let {
                        MultiplayerSocket.instance.connect(
                            it,
                            response.id
                        )
                        connected = true
                    }
                }
                if (!connected) {
                    creating.value = false
                    abortGame()
                }
            }
        }
    }

    /**
     * With no current user, gameName keeps its previous value, because reset never touches it.
     */
    fun resetRoomName() {
        reset()
        val user = AppViewModel.instance.product.value
        user?.let {
            gameName.value =
                AppViewModel.instance.app.getString(R.string.DEFAULT_ROOM_NAME, it.username)
        }
    }

    /**
     * A saved room id is required, since the non-null assertion throws without one. isResumable is
     * set before connecting so that onConnected shows the resume overlay.
     */
    fun resumeGame() {
        val resumeRoomId = GameStateHolder.instance.savedRoomId

        isResumable = true
        roomId = resumeRoomId
        MultiplayerSocket.instance.connect(
            this,
            resumeRoomId!!
        )

        // Give up if the resumed game has not started within 20 seconds.
        viewModelScope.launch {
            delay(20000)
            // A start or resume event sets isGameStarted and stops this abort; a reset in the
            // meantime clears isResumable and stops it too.
            if (isResumable && !isGameStarted) {
                abortGame()
            }
        }
    }

    /**
     * A resumable session forgets the saved room, detaches from the socket and closes the overlay.
     * Any other session resets and shows the connection error.
     */
    fun abortGame() {
        if (isResumable) {
            roomId = null
            GameStateHolder.instance.savedRoomId = null
            isResumable = false
            MultiplayerSocket.instance.setListener(null)
            MultiplayerSocket.instance.disconnect()
            AppViewModel.instance.overlay.value = null
        } else {
            resetRoomName()
            AppViewModel.instance.displaySnackMessage(
                AppViewModel.instance.app.getString(R.string.CONNEXION_ERROR_DESC)
            )
        }
    }

    fun fillGame() {
        // Only one fill request is sent per session, until reset clears the flag.
        if (fillRequested.value == true) {
            return
        }
        fillRequested.value = true
        MultiplayerSocket.instance.send(
            Action.Fill,
            HashMap<String, Any?>().apply {
                // Locale.ROOT keeps the text the same on every device; under a Turkish locale
                // "PRESIDENT" would become "presıdent" with a dotless i.
                put("game", "PRESIDENT".lowercase(Locale.ROOT))
                put("slots", 4)
            }
        )
    }

    /**
     * Detaches the listener before disconnecting, the same way abortGame does, and leaves the
     * session fields here untouched.
     */
    fun leave() {
        MultiplayerSocket.instance.setListener(null)
        MultiplayerSocket.instance.disconnect()
    }

    /**
     * gameName, games, loading, firstLoad and computerLevel are left as they are.
     */
    fun reset() {
        fillRequested.value = false
        joinPending.value = false
        creating.value = false
        currentGame.value = null
        connecting = false
        roomFull = false
        isResumable = false
        roomId = null
        isGameStarted = false
        players.clear()
    }

    fun setComputerLevel(value: Int) {
        computerLevel.value = value
    }

    fun setConnecting(value: Boolean) {
        connecting = value
    }

    /**
     * createGame stores the matched room id here before connecting.
     */
    fun setRoomId(value: String?) {
        roomId = value
    }
}
