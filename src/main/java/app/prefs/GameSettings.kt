/*
 * Stores game rule options and local and online play statistics in the private SharedPreferences
 * file "SETTINGS", reached through one shared object. Each property getter reads its own key with
 * a built-in default on every access, and each setter writes that key at once with apply(), so
 * nothing is cached in fields. loadSettings must run before any property, reset or recordStat
 * call, because every accessor goes through the lateinit preferences field. recordStat reads the
 * current Game to skip friendly deals and to pick the online or local counter, and the percent
 * properties are derived from those counters.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import game.Game

/**
 * Настройки игры и статистика.
 */
class GameSettings {

    companion object {
        /**
         * Delegates to SettingsHolder so the object is created on first use; lazy with default
         * settings synchronizes that first access, so all callers get the same GameSettings.
         */
        val instance: GameSettings by lazy { SettingsHolder.INSTANCE }
    }

    // Правила игры
    var roundCount: Int
        get() = preferences.getInt("ROUND_COUNT", 15)
        set(value) = preferences.edit().putInt("ROUND_COUNT", value).apply()

    /**
     * Default 0 is returned until a value has been stored under JOKER_COUNT.
     */
    var jokerCount: Int
        get() = preferences.getInt("JOKER_COUNT", 0)
        set(value) = preferences.edit().putInt("JOKER_COUNT", value).apply()

    /**
     * The two joker flags use separate keys and separate defaults (false here, true for the next
     * one); nothing here keeps them consistent with each other.
     */
    var isJokerBeatAll: Boolean
        get() = preferences.getBoolean("JOKER_BEAT_ALL", false)
        set(value) = preferences.edit().putBoolean("JOKER_BEAT_ALL", value).apply()

    var isJokerBeatAllExceptTwo: Boolean
        get() = preferences.getBoolean("JOKER_BEAT_ALL_EXCEPT_2", true)
        set(value) = preferences.edit().putBoolean("JOKER_BEAT_ALL_EXCEPT_2", value).apply()

    /**
     * The three equalization flags below are independent booleans; only this one defaults to true.
     */
    var isLastCardEqualization: Boolean
        get() = preferences.getBoolean("LAST_CARD_EQUALIZATION", true)
        set(value) = preferences.edit().putBoolean("LAST_CARD_EQUALIZATION", value).apply()

    var isTwoEqualization: Boolean
        get() = preferences.getBoolean("TWO_EQUALIZATION", false)
        set(value) = preferences.edit().putBoolean("TWO_EQUALIZATION", value).apply()

    var isJokerEqualization: Boolean
        get() = preferences.getBoolean("JOKER_EQUALIZATION", false)
        set(value) = preferences.edit().putBoolean("JOKER_EQUALIZATION", value).apply()

    var isCanPlayAfterPass: Boolean
        get() = preferences.getBoolean("CAN_PLAY_AFTER_PASS", false)
        set(value) = preferences.edit().putBoolean("CAN_PLAY_AFTER_PASS", value).apply()

    var isRevolutionEnabled: Boolean
        get() = preferences.getBoolean("REVOLUTION_ENABLED", false)
        set(value) = preferences.edit().putBoolean("REVOLUTION_ENABLED", value).apply()

    var isJokerAfterRevolution: Boolean
        get() = preferences.getBoolean("JOKER_AFTER_REVOLUTION", false)
        set(value) = preferences.edit().putBoolean("JOKER_AFTER_REVOLUTION", value).apply()

    var isLastTwo: Boolean
        get() = preferences.getBoolean("LAST_TWO", true)
        set(value) = preferences.edit().putBoolean("LAST_TWO", value).apply()

    var isClosingFour: Boolean
        get() = preferences.getBoolean("CLOSING_FOUR", false)
        set(value) = preferences.edit().putBoolean("CLOSING_FOUR", value).apply()

    // Уравниловка
    var isNeedEqualize: Boolean
        get() = preferences.getBoolean("NEED_EQUALIZE", false)
        set(value) = preferences.edit().putBoolean("NEED_EQUALIZE", value).apply()

    // Статистика
    var localNumberDealPlayed: Int
        get() = preferences.getInt("LOCAL_NUMBER_DEAL_PLAYED", 0)
        set(value) = preferences.edit().putInt("LOCAL_NUMBER_DEAL_PLAYED", value).apply()

    /**
     * For this and the other counters, a ++ runs the getter, adds one and runs the setter, so each
     * increment is a read followed by a separate apply().
     */
    var localNumberDealPresident: Int
        get() = preferences.getInt("LOCAL_NUMBER_DEAL_PRESIDENT", 0)
        set(value) = preferences.edit().putInt("LOCAL_NUMBER_DEAL_PRESIDENT", value).apply()

    var localNumberDealScum: Int
        get() = preferences.getInt("LOCAL_NUMBER_DEAL_SCUM", 0)
        set(value) = preferences.edit().putInt("LOCAL_NUMBER_DEAL_SCUM", value).apply()

    var localGamePlayed: Int
        get() = preferences.getInt("LOCAL_GAME_PLAYED", 0)
        set(value) = preferences.edit().putInt("LOCAL_GAME_PLAYED", value).apply()

    var localGameWon: Int
        get() = preferences.getInt("LOCAL_GAME_WON", 0)
        set(value) = preferences.edit().putInt("LOCAL_GAME_WON", value).apply()

    var onlineNumberDealPlayed: Int
        get() = preferences.getInt("ONLINE_NUMBER_DEAL_PLAYED", 0)
        set(value) = preferences.edit().putInt("ONLINE_NUMBER_DEAL_PLAYED", value).apply()

    var onlineNumberDealPresident: Int
        get() = preferences.getInt("ONLINE_NUMBER_DEAL_PRESIDENT", 0)
        set(value) = preferences.edit().putInt("ONLINE_NUMBER_DEAL_PRESIDENT", value).apply()

    var onlineNumberDealScum: Int
        get() = preferences.getInt("ONLINE_NUMBER_DEAL_SCUM", 0)
        set(value) = preferences.edit().putInt("ONLINE_NUMBER_DEAL_SCUM", value).apply()

    var onlineGamePlayed: Int
        get() = preferences.getInt("ONLINE_GAME_PLAYED", 0)
        set(value) = preferences.edit().putInt("ONLINE_GAME_PLAYED", value).apply()

    var onlineGameWon: Int
        get() = preferences.getInt("ONLINE_GAME_WON", 0)
        set(value) = preferences.edit().putInt("ONLINE_GAME_WON", value).apply()

    // Вычисляемые свойства
    val localPlayedToPresidentPercent: Float
        get() {
            // Reads both counters straight from preferences instead of through the properties; the
            // result is the same values.
            val played = preferences.getInt("LOCAL_NUMBER_DEAL_PLAYED", 0)
            val president = preferences.getInt("LOCAL_NUMBER_DEAL_PRESIDENT", 0)
            // Guarding played == 0 returns 0f instead of the NaN or Infinity that float division
            // by zero gives; president == 0 gives 0f either way. Example: played 8, president 2
            // gives 2 * 100f / 8 = 25.0.
            return if (played == 0 || president == 0) 0f else president * 100f / played
        }

    val localPlayedToScumPercent: Float
        get() {
            val played = preferences.getInt("LOCAL_NUMBER_DEAL_PLAYED", 0)
            val scum = preferences.getInt("LOCAL_NUMBER_DEAL_SCUM", 0)
            // Same rule as the president share: played 20 and scum 5 give 5 * 100f / 20 = 25.0.
            return if (played == 0 || scum == 0) 0f else scum * 100f / played
        }

    val localWinPercent: Float
        get() {
            val played = preferences.getInt("LOCAL_GAME_PLAYED", 0)
            val won = preferences.getInt("LOCAL_GAME_WON", 0)
            // Games, not deals: won 3 of 4 played gives 75.0, and no games played gives 0f.
            return if (played == 0 || won == 0) 0f else won * 100f / played
        }

    val onlinePlayedToPresidentPercent: Float
        get() {
            val played = preferences.getInt("ONLINE_NUMBER_DEAL_PLAYED", 0)
            val president = preferences.getInt("ONLINE_NUMBER_DEAL_PRESIDENT", 0)
            return if (played == 0 || president == 0) 0f else president * 100f / played
        }

    val onlinePlayedToScumPercent: Float
        get() {
            val played = preferences.getInt("ONLINE_NUMBER_DEAL_PLAYED", 0)
            val scum = preferences.getInt("ONLINE_NUMBER_DEAL_SCUM", 0)
            return if (played == 0 || scum == 0) 0f else scum * 100f / played
        }

    val onlineWinPercent: Float
        get() {
            val played = preferences.getInt("ONLINE_GAME_PLAYED", 0)
            val won = preferences.getInt("ONLINE_GAME_WON", 0)
            return if (played == 0 || won == 0) 0f else won * 100f / played
        }

    /**
     * Set only by loadSettings; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    fun loadSettings(context: Context) {
        // Calling this again just replaces the reference; Android returns the same
        // SharedPreferences instance for the same name within one process.
        preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
    }

    /**
     * Writes the same defaults the getters fall back to, one apply() per key, and leaves every
     * statistic counter untouched.
     */
    fun resetDefaults() {
        roundCount = 15
        jokerCount = 0
        isJokerBeatAll = false
        isJokerBeatAllExceptTwo = true
        isLastCardEqualization = true
        isTwoEqualization = false
        isJokerEqualization = false
        isCanPlayAfterPass = false
        isRevolutionEnabled = false
        isJokerAfterRevolution = false
        isLastTwo = true
        isClosingFour = false
        isNeedEqualize = false
    }

    /**
     * Clears only the local counters, so the local percent properties drop to 0f while the online
     * ones stay.
     */
    fun resetLocalStats() {
        localGamePlayed = 0
        localGameWon = 0
        localNumberDealPlayed = 0
        localNumberDealPresident = 0
        localNumberDealScum = 0
    }

    /**
     * Online counterpart of resetLocalStats; local counters are kept.
     */
    fun resetOnlineStats() {
        onlineGamePlayed = 0
        onlineGameWon = 0
        onlineNumberDealPlayed = 0
        onlineNumberDealPresident = 0
        onlineNumberDealScum = 0
    }

    fun recordStat(stat: String) {
        // A friendly deal returns before anything else, so no counter of either kind changes.
        if (Game.instance.deal.isFriendly) return // матч не учитывается в статистике

        // Decides which group of counters the increment goes to, online or local.
        val isOnline = Game.instance.mode.isOnline

        // Strings that match none of these branches fall through and change nothing.
        when (stat) {
            "NUMBER_DEAL_PLAYED" -> if (isOnline) this.onlineNumberDealPlayed++ else this.localNumberDealPlayed++
            "NUMBER_DEAL_SCUM" -> if (isOnline) this.onlineNumberDealScum++ else this.localNumberDealScum++
            "NUMBER_DEAL_PRESIDENT" -> if (isOnline) this.onlineNumberDealPresident++ else this.localNumberDealPresident++
            "GAME_PLAYED" -> if (isOnline) this.onlineGamePlayed++ else this.localGamePlayed++
            "GAME_WON" -> if (isOnline) this.onlineGameWon++ else this.localGameWon++
        }
    }

    /**
     * A Kotlin object is initialized on its first access, which here happens through the lazy
     * instance property.
     */
    private object SettingsHolder {
        val INSTANCE = GameSettings()
    }
}
