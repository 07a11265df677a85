/*
 * Keeps the game's user options and its ad and free-game bookkeeping in the SharedPreferences file
 * named SETTINGS, exposing each value as a property that reads or writes its own key. One shared
 * instance is reached through the companion's settings accessor, which is built lazily from
 * SettingsHolder. loadPreferences must run on that instance before any property is touched,
 * because every accessor goes through the lateinit preferences field. Writes use apply, so the
 * in-memory value changes at once and the disk write happens in the background; only
 * animationSpeed keeps an extra cache of its own.
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences
import app.theme.ThemeColor

class GameSettings {
    private object SettingsHolder {
        val settings = GameSettings()
    }

    enum class DeckType {
        French,
        English,
        Simple,
    }

    /**
     * Unset until loadPreferences runs; reading any property before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    /**
     * Stays null until animationSpeed is first read or written; after that the getter returns this
     * value without touching preferences.
     */
    private var cachedAnimationSpeed: Int? = null

    var isSoundsEnabled: Boolean
        get() = preferences.getBoolean("SOUNDS_ENABLES", true)
        set(value) = preferences.edit().putBoolean("SOUNDS_ENABLES", value).apply()
    /**
     * Saved as the enum ordinal, so reordering the ThemeColor entries changes what saved values
     * mean, and a saved int outside the range makes values()[...] throw.
     */
    var themeColor: ThemeColor
        get() = ThemeColor.values()[preferences.getInt("THEME_COLOR", DEFAULT_THEME.ordinal)]
        set(color) = preferences.edit().putInt("THEME_COLOR", color.ordinal).apply()
    /**
     * Uses the same ordinal storage as themeColor: French, English and Simple map to 0, 1 and 2.
     */
    var deckType: DeckType
        get() = DeckType.values()[preferences.getInt("DECK_TYPE", DEFAULT_DECK.ordinal)]
        set(deckType) = preferences.edit().putInt("DECK_TYPE", deckType.ordinal).apply()
    var isEmojiEnabled: Boolean
        get() = preferences.getBoolean("EMOJI_ENABLED", true)
        set(value) {
            preferences.edit().putBoolean("EMOJI_ENABLED", value).apply()
        }

    var isAutoPlay: Boolean
        get() = preferences.getBoolean("AUTO_PLAY", false)
        set(value) {
            preferences.edit().putBoolean("AUTO_PLAY", value).apply()
        }

    var animationSpeed: Int // 0 is slow, 1 is normal and 2 is fast
        get() = cachedAnimationSpeed
            ?: preferences.getInt("ANIMATION_SPEED", 1)
                .also { cachedAnimationSpeed = it }
        set(value) {
            // The cache is updated before the write, so the next read returns the new value
            // without reading preferences.
            cachedAnimationSpeed = value
            preferences.edit().putInt("ANIMATION_SPEED", value).apply()
        }

    var isNoAccount: Boolean
        get() = preferences.getBoolean("NO_ACCOUNT", false)
        set(isNoAccount) {
            preferences.edit().putBoolean("NO_ACCOUNT", isNoAccount).apply()
        }

    /**
     * Saved as a string set, so the order is not kept and duplicate names collapse into one.
     */
    var aiNames: List<String>
        get() {
            var list = preferences.getStringSet("AI_NAMES", DEFAULT_AI_NAMES)?.toList()
            // Falls back to the six defaults when nothing usable is stored or fewer than six names
            // are stored; saving four names, for example, reads back as the defaults.
            if (list == null) {
                list = DEFAULT_AI_NAMES.toList()
            } else if (list.size < DEFAULT_AI_NAMES.size) {
                list = DEFAULT_AI_NAMES.toList()
            }
            return list
        }
        set(names) {
            preferences.edit().putStringSet("AI_NAMES", names.toSet()).apply()
        }

    var aiLevel: Int
        get() = preferences.getInt("AI_LEVEL", 1)
        set(value) {
            preferences.edit().putInt("AI_LEVEL", value).apply()
        }

    fun loadPreferences(context: Context) {
        preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
    }

    var lastInterstitialTime: Long
        get() = preferences.getLong("LAST_INTER_TIME", 0)
        set(time) = preferences.edit().putLong("LAST_INTER_TIME", time).apply()

    var loadAdsError: Int
        get() = preferences.getInt("LOAD_ADS_ERROR", 0)
        set(time) = preferences.edit().putInt("LOAD_ADS_ERROR", time).apply()

    var noAdsTime: Long
        get() = preferences.getLong("NO_ADS_TIME", 0)
        set(value) {
            preferences
                .edit()
                .putLong("NO_ADS_TIME", value)
                .apply()
        }

    var isNoAdsPopupSoonShown: Boolean
        get() = preferences.getBoolean("NO_ADS_POPUP_SOON_SHOWN", false)
        set(value) {
            preferences.edit().putBoolean("NO_ADS_POPUP_SOON_SHOWN", value).apply()
        }

    var noAdsNextPopupDate: Long
        get() = preferences.getLong("NO_ADS_NEXT_POPUP_DATE", 0)
        set(value) {
            preferences.edit().putLong("NO_ADS_NEXT_POPUP_DATE", value).apply()
        }

    var dailyFreeGameCount: Int
        get() = preferences.getInt("DAILY_FREE_GAME_COUNT", 0)
        set(value) {
            preferences.edit().putInt("DAILY_FREE_GAME_COUNT", value).apply()
        }

    var dailyFreeGameDate: Long
        get() = preferences.getLong("DAILY_FREE_GAME_DATE", 0)
        set(value) {
            preferences
                .edit()
                .putLong("DAILY_FREE_GAME_DATE", value)
                .apply()
        }

    companion object {
        /**
         * Resolved through the extension property below, which yields Blue.
         */
        private val DEFAULT_THEME = Companion.defaultThemeColor
        private val DEFAULT_DECK = DeckType.French
        private val DEFAULT_AI_NAMES: Set<String> =
            setOf("Marc", "Jake", "Marie", "Peter", "Emma", "Julia")
        private val instanceLazy = lazy { SettingsHolder.settings }
        val settings: GameSettings
            get() = instanceLazy.value

        private val Companion.defaultThemeColor: ThemeColor
            get() = ThemeColor.Blue
    }
}
