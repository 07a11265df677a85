/*
 * Keeps Compose state copies of stored settings for the settings screens, drawing on two stores.
 * GameSettings from app.settings2 holds theme, deck, AI names and level, animation, autoplay,
 * sound and emoji. GamePrefs holds round and joker rules and the play statistics. Each state field
 * is read from its store once, when the view model is built, and most setters write the store and
 * then the matching state so the UI recomposes. reloadSettings and the two statistics resets push
 * stored defaults or zeros back into the state. Some setters also reach shared singletons:
 * AppViewModel.instance and Game.instance.
 */
package app.settings

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import game.Game
import app.prefs.Deck
import app.prefs.GameSettings as GamePrefs
import app.settings2.GameSettings
import app.theme.ThemeColor
import app.ui.AppViewModel

/**
 * State is not re-read from the stores after construction, except for the rule fields in
 * reloadSettings.
 */
class SettingsViewModel : ViewModel() {
    /** The indices of the YES and NO options of the toggle rows. */
    companion object { const val first = 0; const val second = 1 }

    /**
     * The sections the settings screen can show; section holds the current one.
     */
    enum class SettingsTab {
        Scores, Options, Rules, Statistics, Help
    }

    /**
     * The currently selected section, which starts at Options.
     */
    val section = mutableStateOf(SettingsTab.Options)

    val themeColor = mutableStateOf(GameSettings.settings.themeColor)

    /**
     * Besides the store and the local state, this also sets the app-wide background state, so the
     * new colour is seen outside this screen as well.
     */
    fun setThemeColor(value: ThemeColor) {
        GameSettings.settings.themeColor = value
        themeColor.value = (value)
        AppViewModel.instance.background.value = (value.color)
    }

    val deckType = mutableStateOf(GameSettings.settings.deckType)

    fun setDeckType(value: GameSettings.DeckType) {
        GameSettings.settings.deckType = value
        // The stored type is written before a new Deck is built and assigned as the shared game's
        // dealer; the state is updated last.
        Game.instance.dealer = Deck()
        deckType.value = (value)
    }

    /**
     * The list of AI names. This state can hold names that renamePlayer shows but never saved.
     */
    val playerNames = mutableStateOf(GameSettings.settings.aiNames)

    /**
     * Mirrors the stored AI level. Like the other setters here, setAiLevel writes storage first
     * and then the state.
     */
    val aiLevel = mutableStateOf(GameSettings.settings.aiLevel)

    fun setAiLevel(value: Int) {
        GameSettings.settings.aiLevel = value
        aiLevel.value = value
    }

    /**
     * index must be inside the current list, or the assignment throws IndexOutOfBoundsException.
     * The duplicate check runs against the old list, so keeping a player's own name counts as
     * taken. Example: with names [A, B], renamePlayer("C", 1) saves [A, C], while
     * renamePlayer("A", 1) shows [A, A] but leaves the store at [A, B]. An empty name is shown but
     * not saved.
     */
    fun renamePlayer(name: String, index: Int) {
        val list = playerNames.value.toMutableList()
        list[index] = name
        // Only non-empty names that are not already taken are saved
        if (name.length > 0 && !playerNames.value.contains(name)) {
            GameSettings.settings.aiNames = list.toList()
        }
        // The state is updated even when the store is not, so the two can differ until a name that
        // passes the check is entered.
        playerNames.value = (list)
    }

    val animationSpeed = mutableStateOf(GameSettings.settings.animationSpeed)

    fun setAnimationSpeed(value: Int) {
        GameSettings.settings.animationSpeed = value
        animationSpeed.value = value
    }

    val autoPlay = mutableStateOf(GameSettings.settings.isAutoPlay)

    fun setAutoPlay(value: Boolean) {
        GameSettings.settings.isAutoPlay = value
        autoPlay.value = value
    }

    val soundsEnabled = mutableStateOf(GameSettings.settings.isSoundsEnabled)

    fun setSoundsEnabled(value: Boolean) {
        GameSettings.settings.isSoundsEnabled = value
        soundsEnabled.value = value
    }

    val emojiEnabled = mutableStateOf(GameSettings.settings.isEmojiEnabled)

    fun setEmojiEnabled(value: Boolean) {
        GameSettings.settings.isEmojiEnabled = value
        emojiEnabled.value = value
    }

    /**
     * Held as a Float converted from the stored Int; reloadSettings makes the same conversion when
     * it resets.
     */
    val roundCount = mutableStateOf(GamePrefs.instance.roundCount.toFloat())

    fun setRoundCount(value: Int) {
        GamePrefs.instance.roundCount = value
    }

    val jokerCount = mutableStateOf(GamePrefs.instance.jokerCount)

    fun setJokerCount(value: Int) {
        GamePrefs.instance.jokerCount = value
        jokerCount.value = value
    }

    /**
     * jokerBeatAll and jokerBeatAllExceptTwo are separate stored flags, and neither setter changes
     * the other.
     */
    val jokerBeatAll = mutableStateOf(GamePrefs.instance.isJokerBeatAll)

    fun setJokerBeatAll(value: Boolean) {
        GamePrefs.instance.isJokerBeatAll = value
        jokerBeatAll.value = value
    }

    val jokerBeatAllExceptTwo = mutableStateOf(GamePrefs.instance.isJokerBeatAllExceptTwo)

    fun setJokerBeatAllExceptTwo(value: Boolean) {
        GamePrefs.instance.isJokerBeatAllExceptTwo = value
        jokerBeatAllExceptTwo.value = value
    }

    val lastCardEqualization = mutableStateOf(GamePrefs.instance.isLastCardEqualization)

    fun setLastCardEqualization(value: Boolean) {
        GamePrefs.instance.isLastCardEqualization = value
        lastCardEqualization.value = value
    }

    val twoEqualization = mutableStateOf(GamePrefs.instance.isTwoEqualization)

    fun setTwoEqualization(value: Boolean) {
        GamePrefs.instance.isTwoEqualization = value
        twoEqualization.value = value
    }

    val jokerEqualization = mutableStateOf(GamePrefs.instance.isJokerEqualization)

    fun setJokerEqualization(value: Boolean) {
        GamePrefs.instance.isJokerEqualization = value
        jokerEqualization.value = value
    }

    val canPlayAfterPass = mutableStateOf(GamePrefs.instance.isCanPlayAfterPass)

    fun setCanPlayAfterPass(value: Boolean) {
        GamePrefs.instance.isCanPlayAfterPass = value
        canPlayAfterPass.value = value
    }

    val revolutionEnabled = mutableStateOf(GamePrefs.instance.isRevolutionEnabled)

    /**
     * Turning revolutions off leaves jokerAfterRevolution as stored; these setters do not link the
     * two flags.
     */
    fun setRevolutionEnabled(value: Boolean) {
        GamePrefs.instance.isRevolutionEnabled = value
        revolutionEnabled.value = value
    }

    val jokerAfterRevolution = mutableStateOf(GamePrefs.instance.isJokerAfterRevolution)

    fun setJokerAfterRevolution(value: Boolean) {
        GamePrefs.instance.isJokerAfterRevolution = value
        jokerAfterRevolution.value = value
    }

    val needEqualize = mutableStateOf(GamePrefs.instance.isNeedEqualize)

    fun setNeedEqualize(value: Boolean) {
        GamePrefs.instance.isNeedEqualize = value
        needEqualize.value = value
    }

    val closingFour = mutableStateOf(GamePrefs.instance.isClosingFour)

    fun setClosingFour(value: Boolean) {
        GamePrefs.instance.isClosingFour = value
        closingFour.value = value
    }

    val lastTwo = mutableStateOf(GamePrefs.instance.isLastTwo)

    fun setLastTwo(value: Boolean) {
        GamePrefs.instance.isLastTwo = value
        lastTwo.value = value
    }

    /**
     * Resets the rule store to its defaults and then re-reads all 13 rule fields that have setters
     * here. It does not re-read the statistics or any app.settings2 value, such as theme, deck,
     * names or sound.
     */
    fun reloadSettings() {
        // This must run first, because the reads below are meant to pick up the defaults it
        // writes.
        GamePrefs.instance.resetDefaults()
        roundCount.value = (GamePrefs.instance.roundCount.toFloat())
        jokerCount.value = (GamePrefs.instance.jokerCount)
        jokerBeatAll.value = (GamePrefs.instance.isJokerBeatAll)
        jokerBeatAllExceptTwo.value = (GamePrefs.instance.isJokerBeatAllExceptTwo)
        lastCardEqualization.value = (GamePrefs.instance.isLastCardEqualization)
        twoEqualization.value = (GamePrefs.instance.isTwoEqualization)
        jokerEqualization.value = (GamePrefs.instance.isJokerEqualization)
        canPlayAfterPass.value = (GamePrefs.instance.isCanPlayAfterPass)
        revolutionEnabled.value = (GamePrefs.instance.isRevolutionEnabled)
        jokerAfterRevolution.value = (GamePrefs.instance.isJokerAfterRevolution)
        closingFour.value = (GamePrefs.instance.isClosingFour)
        lastTwo.value = (GamePrefs.instance.isLastTwo)
        needEqualize.value = (GamePrefs.instance.isNeedEqualize)
    }

    /**
     * Forwards to AppViewModel.instance; this view model keeps no overlay state of its own.
     */
    fun clearOverlay() {
        AppViewModel.instance.clearOverlay()
    }

    /**
     * A statistics snapshot taken at construction. Within this class, only the two reset methods
     * change these fields afterwards.
     */
    val localGamePlayed = mutableStateOf(GamePrefs.instance.localGamePlayed)
    val onlineGamePlayed = mutableStateOf(GamePrefs.instance.onlineGamePlayed)
    val localGameWon = mutableStateOf(GamePrefs.instance.localGameWon)
    val onlineGameWon = mutableStateOf(GamePrefs.instance.onlineGameWon)
    /**
     * The percentages are Floats and are reset with 0f, while the counts are Ints reset with 0.
     */
    val localWinPercent = mutableStateOf(GamePrefs.instance.localWinPercent)
    val onlineWinPercent = mutableStateOf(GamePrefs.instance.onlineWinPercent)
    val localNumberDealPlayed = mutableStateOf(GamePrefs.instance.localNumberDealPlayed)
    val onlineNumberDealPlayed = mutableStateOf(GamePrefs.instance.onlineNumberDealPlayed)
    val localNumberDealPresident = mutableStateOf(GamePrefs.instance.localNumberDealPresident)
    val onlineNumberDealPresident = mutableStateOf(GamePrefs.instance.onlineNumberDealPresident)
    val localPlayedToPresidentPercent = mutableStateOf(GamePrefs.instance.localPlayedToPresidentPercent)
    val onlinePlayedToPresidentPercent = mutableStateOf(GamePrefs.instance.onlinePlayedToPresidentPercent)
    val localNumberDealScum = mutableStateOf(GamePrefs.instance.localNumberDealScum)
    val onlineNumberDealScum = mutableStateOf(GamePrefs.instance.onlineNumberDealScum)
    val localPlayedToScumPercent = mutableStateOf(GamePrefs.instance.localPlayedToScumPercent)
    val onlinePlayedToScumPercent = mutableStateOf(GamePrefs.instance.onlinePlayedToScumPercent)

    /**
     * Clears the stored local counters, then sets the eight local state fields to zero directly
     * rather than reading the store back. The online fields are left untouched.
     */
    fun resetLocalStats() {
        GamePrefs.instance.resetLocalStats()
        localGamePlayed.value = (0)
        localGameWon.value = (0)
        localWinPercent.value = (0f)
        localNumberDealPlayed.value = (0)
        localNumberDealPresident.value = (0)
        localPlayedToPresidentPercent.value = (0f)
        localNumberDealScum.value = (0)
        localPlayedToScumPercent.value = (0f)
    }

    /**
     * Same as resetLocalStats, for the online counters.
     */
    fun resetOnlineStats() {
        // The local fields are not touched, so either set of statistics can be cleared on its own.
        GamePrefs.instance.resetOnlineStats()
        onlineGamePlayed.value = (0)
        onlineGameWon.value = (0)
        onlineWinPercent.value = (0f)
        onlineNumberDealPlayed.value = (0)
        onlineNumberDealPresident.value = (0)
        onlinePlayedToPresidentPercent.value = (0f)
        onlineNumberDealScum.value = (0)
        onlinePlayedToScumPercent.value = (0f)
    }

    /**
     * SettingsView calls this from its onDispose, so each new opening of the screen starts on
     * Options.
     */
    fun resetSection() {
        section.value = (SettingsTab.Options)
    }
}
