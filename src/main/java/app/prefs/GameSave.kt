/*
 * Snapshots the running game into plain fields, stores them as JSON in private SharedPreferences,
 * and rebuilds them from that JSON. save() reads the deal and rule of Game.instance, turns roles
 * into ordinals and cards into integer pairs, and then lets Gson serialize the whole object under
 * the "gameSave" key. clearSave() removes that key. load() reads the key back and hands field
 * parsing to loadFromJson, which builds one PlayerState per stored player. isValid() is a separate
 * check of ranges and list sizes that load() does not call.
 */
package app.prefs

import android.content.Context
import game.Game
import app.ui.AppViewModel
import app.core.Card
import app.core.GameState
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

// Property names double as the JSON keys written by Gson and read back in loadFromJson
class GameSave : GameState {
    override var hasCurrentGame: Boolean = false
    /**
     * -1 means no dealer is set. isValid rejects it, so a save that neither save() nor
     * loadFromJson has filled fails validation.
     */
    var dealerIndex: Int = -1
    var nbPlayer: Int = 3
    var playerArray = ArrayList<PlayerState>()

    var currentPlayer: Int = 0
    var remainingPlayer: Int = 3
    var lostNbPlayer: Int = 0
    var currentRound: Int = 0
    /**
     * Holds one inner list per round in deal.rankHistory, each holding role ordinals. isValid
     * requires every inner list to have exactly nbPlayer entries.
     */
    var roundHistory = ArrayList<ArrayList<Int>>()

    override var gameType: String = "Quick"
    var nbDeals: Int = 0
    var exchangeRequired: Boolean = false

    /**
     * save() never assigns seed or nbRandomAsked, so Gson writes whatever values they already
     * hold. loadFromJson restores both.
     */
    override var seed: Long = Long.MIN_VALUE
    override var nbRandomAsked: Int = 0
    var revolutionActivated: Boolean = false

    override fun save() {
        hasCurrentGame = true
        val currentGame = Game.instance
        val deal = currentGame.deal
        val rule = currentGame.rule

        nbDeals = rule.roundCount
        gameType = currentGame.mode.name
        dealerIndex = deal.dealerIndex
        nbPlayer = deal.playerCount

        currentPlayer = deal.currentIndex
        remainingPlayer = deal.playersLeft
        lostNbPlayer = deal.lostCount

        currentRound = deal.currentRound
        exchangeRequired = deal.isExchangeRequired
        revolutionActivated = deal.isRevolution
        // Fresh lists are assigned so that calling save() again does not append to the previous
        // snapshot.
        roundHistory = ArrayList()
        playerArray = ArrayList()

        deal.rankHistory.forEach {
            val round = ArrayList<Int>()
            for (role in it) round.add(role.ordinal)
            roundHistory.add(round)
        }

        (deal.players).forEach {
            val p = PlayerState()
            p.score = it.score
            p.handScore = it.handScore
            p.playerIndex = it.seatIndex
            // The cast throws ClassCastException if a player is not a GamePlayer.
            p.status = (it as GamePlayer).role.ordinal
            p.name = it.name

            for (card in it.hand.pile) {
                p.handValue.add(card.rank.ordinal)
                // Suit and deck are packed into one number. Suit ordinal 2 from deck 1 is stored
                // as 12, and deck 0 keeps the bare ordinal.
                p.handColor.add(card.suit.ordinal + card.deck * 10)
            }

            playerArray.add(p)
        }


        AppViewModel.instance.app.baseContext
        val theContext = AppViewModel.instance.app
        val sharedPref = theContext.getSharedPreferences(theContext.applicationInfo.name, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val gson = Gson()
        editor.putString("gameSave", gson.toJson(this))
        // commit() writes synchronously, so the data is stored by the time save() returns. Its
        // Boolean result is ignored.
        editor.commit()
    }

    override fun clearSave() {
        // Only the in-memory flag and the stored key are reset. All other fields keep their
        // values.
        hasCurrentGame = false
        AppViewModel.instance.app.baseContext
        val theContext = AppViewModel.instance.app
        val sharedPref = theContext.getSharedPreferences(theContext.applicationInfo.name, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val gson = Gson()
        editor.remove("gameSave")
        editor.commit()
    }

    /**
     * Returns false at the first value outside its range: 3 to 7 players, every index below
     * nbPlayer, one PlayerState per player, non-negative scores, non-empty names and hand lists of
     * equal size. For example, nbPlayer 4 with three entries in playerArray fails the size check.
     */
    fun isValid(): Boolean {
        if (nbPlayer < 3 || nbPlayer > 7) return false
        if (dealerIndex < 0 || dealerIndex >= nbPlayer) return false

        if (playerArray.size != nbPlayer) return false

        for (player in playerArray) {
            if (player.score < 0) return false
            if (player.handScore < 0) return false

            if (player.playerIndex < 0 || player.playerIndex >= nbPlayer) return false
            if (SocialRank.values().size <= player.status) return false

            if (player.name.isEmpty()) return false
            if (player.handValue.size != player.handColor.size) return false

            for (cardIndex in 0 until player.handValue.size) {
                if (Card.Suit.values().size <= player.handColor[cardIndex] &&
                    Card.Suit.values().size <= (player.handColor[cardIndex] - 10)) return false
                if (Card.CardRank.values().size <= player.handValue[cardIndex]) return false
            }
        }

        if (currentPlayer < 0 || currentPlayer >= nbPlayer) return false
        if (remainingPlayer < 0 || remainingPlayer > nbPlayer) return false

        if (lostNbPlayer < 0 || lostNbPlayer > nbPlayer) return false
        if (nbDeals < 0) return false
        // currentRound may equal nbDeals, so a save taken after the last round still passes.
        if (currentRound < 0 || currentRound > nbDeals) return false

        for (round in roundHistory) {
            if (round.size != nbPlayer) return false
            for (status in round) {
                if (SocialRank.values().size <= status) return false
            }
        }
        return true
    }

    /**
     * Applies the JSON only when all fourteen required keys are present. If any one is missing,
     * every field, hasCurrentGame included, keeps its current value. lostNbPlayer is the only
     * optional key.
     */
    fun loadFromJson(json: JsonObject) {
        if (json.has("hasCurrentGame") && json.get("hasCurrentGame") != null &&
            json.has("dealerIndex") && json.get("dealerIndex") != null &&
            json.has("nbPlayer") && json.get("nbPlayer") != null &&
            json.has("currentPlayer") && json.get("currentPlayer") != null &&
            json.has("remainingPlayer") && json.get("remainingPlayer") != null &&
            json.has("currentRound") && json.get("currentRound") != null &&
            json.has("gameType") && json.get("gameType") != null &&
            json.has("nbDeals") && json.get("nbDeals") != null &&
            json.has("exchangeRequired") && json.get("exchangeRequired") != null &&
            json.has("seed") && json.get("seed") != null &&
            json.has("nbRandomAsked") && json.get("nbRandomAsked") != null &&
            json.has("revolutionActivated") && json.get("revolutionActivated") != null &&
            json.has("roundHistory") && json.get("roundHistory") != null &&
            json.has("playerArray") && json.get("playerArray") != null) {

            // lostNbPlayer is optional and defaults to 0 when absent
            lostNbPlayer = if (json.has("lostNbPlayer") && json.get("lostNbPlayer") != null) {
                json.get("lostNbPlayer").asInt
            } else 0

            hasCurrentGame = json.get("hasCurrentGame").asBoolean
            dealerIndex = json.get("dealerIndex").asInt
            nbPlayer = json.get("nbPlayer").asInt
            currentPlayer = json.get("currentPlayer").asInt
            remainingPlayer = json.get("remainingPlayer").asInt
            currentRound = json.get("currentRound").asInt
            gameType = json.get("gameType").asString
            nbDeals = json.get("nbDeals").asInt
            exchangeRequired = json.get("exchangeRequired").asBoolean
            seed = json.get("seed").asLong
            nbRandomAsked = json.get("nbRandomAsked").asInt
            revolutionActivated = json.get("revolutionActivated").asBoolean
            val roundHistoryValue = json.get("roundHistory").asJsonArray
            // The list is cleared before refilling, so a second call replaces the history instead
            // of appending to it.
            roundHistory.clear()

            for (entry in roundHistoryValue) {
                val playerStatus = ArrayList<Int>()
                for (status in entry.asJsonArray) {
                    playerStatus.add(status.asInt)
                }
                roundHistory.add(playerStatus)
            }

            val builtPlayers = json.get("playerArray").asJsonArray

            if (builtPlayers.isJsonNull || !builtPlayers.isJsonArray) {
                hasCurrentGame = false
                return
            }

            playerArray.clear()
            for (param in builtPlayers) {
                val paramObject = PlayerState()
                // A non-object entry marks the save as having no current game and stops the loop.
                // playerArray then holds only the entries read so far.
                if (param.isJsonNull || !param.isJsonObject) {
                    hasCurrentGame = false
                    break
                }
                // If any of a player's keys is missing, PlayerState.loadFromJson leaves that
                // player at its defaults, and it is still added.
                paramObject.loadFromJson(param.asJsonObject)
                playerArray.add(paramObject)
            }
        }
    }


    companion object {
        /**
         * Returns a fresh GameSave, with hasCurrentGame false, when nothing is stored under
         * "gameSave". Otherwise it parses the stored string and fills a new instance through
         * loadFromJson without calling isValid.
         */
        fun load(): GameSave {
            AppViewModel.instance.app.baseContext
            val theContext = AppViewModel.instance.app
            val sharedPref = theContext.getSharedPreferences(theContext.applicationInfo.name, Context.MODE_PRIVATE)
            val jsonSave = sharedPref.getString("gameSave", null) ?: return GameSave()
            val gson = Gson()
            val parser = JsonParser()
            val properties = parser.parse(jsonSave)
            val root = properties.asJsonObject
            if (root.isJsonNull || !root.isJsonObject) return GameSave()
            val save = GameSave()
            save.loadFromJson(root)
            return save
        }
    }
}
