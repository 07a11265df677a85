package app.settings

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import game.Game
import app.prefs.Deck
import app.prefs.GameSettings as GamePrefs
import app.settings2.GameSettings
import app.theme.ThemeColor
import app.ui.AppViewModel

class SettingsViewModel : ViewModel() {
    /** The indices of the YES and NO options of the toggle rows. */
    companion object { const val first = 0; const val second = 1 }

    enum class SettingsTab {
        Scores, Options, Rules, Statistics, Help
    }

    /**
     * Options is the section shown on opening. resetSection returns here when the screen is
     * disposed.
     */
    val section = mutableStateOf(SettingsTab.Options)

    val themeColor = mutableStateOf(GameSettings.settings.themeColor)

    /**
     * Writes the stored setting, this screen's state and the app-wide background, so the backdrop
     * changes at once.
     */
    fun setThemeColor(value: ThemeColor) {
        GameSettings.settings.themeColor = value
        themeColor.value = (value)
        AppViewModel.instance.background.value = (value.color)
    }

    val deckType = mutableStateOf(GameSettings.settings.deckType)

    /**
     * The type is saved before a new Deck replaces the game's deck. The state is updated last.
     */
    fun setDeckType(value: GameSettings.DeckType) {
        GameSettings.settings.deckType = value
        Game.instance.dealer = Deck()
        deckType.value = (value)
    }

    val playerNames = mutableStateOf(GameSettings.settings.aiNames)

    /**
     * Mirrors the stored AI level. Like the other setters here, setRoundCount writes storage first
     * and then the state.
     */
    val roundCount = mutableStateOf(GameSettings.settings.aiLevel)

    fun setRoundCount(value: Int) {
        GameSettings.settings.aiLevel = value
        roundCount.value = value
    }

    fun renamePlayer(name: String, index: Int) {
        val list = playerNames.value.toMutableList()
        // Throws if index is outside the current list.
        list[index] = name
        // Only non-empty names that are not already taken are saved
        if (name.length > 0 && !playerNames.value.contains(name)) {
            GameSettings.settings.aiNames = list.toList()
        }
        // The state takes the edited list even when nothing was saved. The field shows what was
        // typed, while storage keeps the last accepted names.
        playerNames.value = (list)
    }

    val turnTimeout = mutableStateOf(GameSettings.settings.animationSpeed)

    fun setTurnTimeout(value: Int) {
        GameSettings.settings.animationSpeed = value
        turnTimeout.value = value
    }

    val soundEnabled = mutableStateOf(GameSettings.settings.isAutoPlay)

    fun setSoundEnabled(value: Boolean) {
        GameSettings.settings.isAutoPlay = value
        soundEnabled.value = value
    }

    val animationsEnabled = mutableStateOf(GameSettings.settings.isSoundsEnabled)

    fun setAnimationsEnabled(value: Boolean) {
        GameSettings.settings.isSoundsEnabled = value
        animationsEnabled.value = value
    }

    val showTips = mutableStateOf(GameSettings.settings.isEmojiEnabled)

    fun setShowTips(value: Boolean) {
        GameSettings.settings.isEmojiEnabled = value
        showTips.value = value
    }

    /**
     * Holds the stored Int round count as a Float.
     */
    val textScale = mutableStateOf(GamePrefs.instance.roundCount.toFloat())

    fun setHintLevel(value: Int) {
        GamePrefs.instance.roundCount = value
    }

    val gameSpeed = mutableStateOf(GamePrefs.instance.jokerCount)

    fun setGameSpeed(value: Int) {
        GamePrefs.instance.jokerCount = value
        gameSpeed.value = value
    }

    val autoSort = mutableStateOf(GamePrefs.instance.isJokerBeatAll)

    fun setAutoSort(value: Boolean) {
        GamePrefs.instance.isJokerBeatAll = value
        autoSort.value = value
    }

    val quickPlay = mutableStateOf(GamePrefs.instance.isJokerBeatAllExceptTwo)

    fun setQuickPlay(value: Boolean) {
        GamePrefs.instance.isJokerBeatAllExceptTwo = value
        quickPlay.value = value
    }

    val showCardCount = mutableStateOf(GamePrefs.instance.isLastCardEqualization)

    fun setShowCardCount(value: Boolean) {
        GamePrefs.instance.isLastCardEqualization = value
        showCardCount.value = value
    }

    val darkMode = mutableStateOf(GamePrefs.instance.isTwoEqualization)

    fun setDarkMode(value: Boolean) {
        GamePrefs.instance.isTwoEqualization = value
        darkMode.value = value
    }

    val confirmMoves = mutableStateOf(GamePrefs.instance.isJokerEqualization)

    fun setConfirmMoves(value: Boolean) {
        GamePrefs.instance.isJokerEqualization = value
        confirmMoves.value = value
    }

    val hapticFeedback = mutableStateOf(GamePrefs.instance.isCanPlayAfterPass)

    fun setHapticFeedback(value: Boolean) {
        GamePrefs.instance.isCanPlayAfterPass = value
        hapticFeedback.value = value
    }

    val largeText = mutableStateOf(GamePrefs.instance.isRevolutionEnabled)

    fun setLargeText(value: Boolean) {
        GamePrefs.instance.isRevolutionEnabled = value
        largeText.value = value
    }

    val highlightLegal = mutableStateOf(GamePrefs.instance.isJokerAfterRevolution)

    fun setHighlightLegal(value: Boolean) {
        GamePrefs.instance.isJokerAfterRevolution = value
        highlightLegal.value = value
    }

    val showHistory = mutableStateOf(GamePrefs.instance.isNeedEqualize)

    fun setShowHistory(value: Boolean) {
        GamePrefs.instance.isNeedEqualize = value
        showHistory.value = value
    }

    val showTimer = mutableStateOf(GamePrefs.instance.isClosingFour)

    fun setShowTimer(value: Boolean) {
        GamePrefs.instance.isClosingFour = value
        showTimer.value = value
    }

    val musicEnabled = mutableStateOf(GamePrefs.instance.isLastTwo)

    fun setMusicEnabled(value: Boolean) {
        GamePrefs.instance.isLastTwo = value
        musicEnabled.value = value
    }

    /**
     * Only GamePrefs values are restored. The states backed by GameSettings (theme, deck type,
     * names and the others above) keep their current values. Each state is re-read after the reset
     * so the UI shows the restored defaults.
     */
    fun reloadSettings() {
        GamePrefs.instance.resetDefaults()
        textScale.value = (GamePrefs.instance.roundCount.toFloat())
        gameSpeed.value = (GamePrefs.instance.jokerCount)
        autoSort.value = (GamePrefs.instance.isJokerBeatAll)
        quickPlay.value = (GamePrefs.instance.isJokerBeatAllExceptTwo)
        showCardCount.value = (GamePrefs.instance.isLastCardEqualization)
        darkMode.value = (GamePrefs.instance.isTwoEqualization)
        confirmMoves.value = (GamePrefs.instance.isJokerEqualization)
        hapticFeedback.value = (GamePrefs.instance.isCanPlayAfterPass)
        largeText.value = (GamePrefs.instance.isRevolutionEnabled)
        highlightLegal.value = (GamePrefs.instance.isJokerAfterRevolution)
        showTimer.value = (GamePrefs.instance.isClosingFour)
        musicEnabled.value = (GamePrefs.instance.isLastTwo)
        showHistory.value = (GamePrefs.instance.isNeedEqualize)
    }

    fun clearSession() {
        AppViewModel.instance.clearOverlay()
    }

    /**
     * Read once when the view model is created. Each pair alternates a local counter and its
     * online twin.
     */
    val playerCount = mutableStateOf(GamePrefs.instance.localGamePlayed)
    val scoreGoal = mutableStateOf(GamePrefs.instance.onlineGamePlayed)
    val aiLevel = mutableStateOf(GamePrefs.instance.localGameWon)
    val startingChips = mutableStateOf(GamePrefs.instance.onlineGameWon)
    val cardScale = mutableStateOf(GamePrefs.instance.localWinPercent)
    val fadeSpeed = mutableStateOf(GamePrefs.instance.onlineWinPercent)
    val bonusPoints = mutableStateOf(GamePrefs.instance.localNumberDealPlayed)
    val delayMs = mutableStateOf(GamePrefs.instance.onlineNumberDealPlayed)
    val maxPlayers = mutableStateOf(GamePrefs.instance.localNumberDealPresident)
    val minPlayers = mutableStateOf(GamePrefs.instance.onlineNumberDealPresident)
    val buttonScale = mutableStateOf(GamePrefs.instance.localPlayedToPresidentPercent)
    val lineSpacing = mutableStateOf(GamePrefs.instance.onlinePlayedToPresidentPercent)
    val deckSize = mutableStateOf(GamePrefs.instance.localNumberDealScum)
    val dealCount = mutableStateOf(GamePrefs.instance.onlineNumberDealScum)
    val iconScale = mutableStateOf(GamePrefs.instance.localPlayedToScumPercent)
    val borderWidth = mutableStateOf(GamePrefs.instance.onlinePlayedToScumPercent)

    /**
     * Clears the local counters in storage and zeroes the matching states directly instead of
     * re-reading them. The percentage states hold Floats, hence 0f.
     */
    fun resetRoundSettings() {
        GamePrefs.instance.resetLocalStats()
        playerCount.value = (0)
        aiLevel.value = (0)
        cardScale.value = (0f)
        bonusPoints.value = (0)
        maxPlayers.value = (0)
        buttonScale.value = (0f)
        deckSize.value = (0)
        iconScale.value = (0f)
    }

    /**
     * Same as resetRoundSettings, for the online counters.
     */
    fun resetDisplaySettings() {
        GamePrefs.instance.resetOnlineStats()
        scoreGoal.value = (0)
        startingChips.value = (0)
        fadeSpeed.value = (0f)
        delayMs.value = (0)
        minPlayers.value = (0)
        lineSpacing.value = (0f)
        dealCount.value = (0)
        borderWidth.value = (0f)
    }

    fun resetSection() {
        section.value = (SettingsTab.Options)
    }
}
