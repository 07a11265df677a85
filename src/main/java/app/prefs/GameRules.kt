package app.prefs

class GameRules : app.core.GameRule {
    /**
     * Fixed at four players regardless of settings.
     */
    override val playerCount      = 4

    var timeLimit       = 15
        private set
    var cardsPerPlayer     = 0
        private set

    val isFastDeal: Boolean get() = fastDeal
    val isAllowExchange: Boolean get() = allowExchange
    val isJokersEnabled: Boolean get() = jokersEnabled
    val isAiHelp: Boolean get() = aiHelp
    val isAutoSort: Boolean get() = autoSort
    val isShowAnimations: Boolean get() = showAnimations

    val isSoundEnabled: Boolean get() = soundEnabled
    val isExtraTurns: Boolean get() = extraTurns

    val isTournamentMode: Boolean get() = tournamentMode
    val isCardCounting: Boolean get() = cardCounting

    private var fastDeal: Boolean = false
    private var allowSwap: Boolean = true
    private var allowExchange: Boolean = true
    private var jokersEnabled: Boolean = false
    private var aiHelp: Boolean = false
    private var autoSort: Boolean = false
    private var showAnimations: Boolean = false

    private var tournamentMode: Boolean = false
    private var cardCounting: Boolean = false
    private var soundEnabled: Boolean = true
    private var extraTurns: Boolean = false

    /**
     * Each field is copied from the setting on the same line; the pairs follow line order, not
     * matching names.
     */
    override fun loadFromSettings() {
        val s = GameSettings.instance
        timeLimit = s.roundCount
        cardsPerPlayer = s.jokerCount
        fastDeal = s.isJokerBeatAll
        allowSwap = s.isJokerBeatAllExceptTwo
        allowExchange = s.isLastCardEqualization
        jokersEnabled = s.isTwoEqualization
        aiHelp = s.isJokerEqualization
        autoSort = s.isCanPlayAfterPass
        tournamentMode = s.isRevolutionEnabled
        cardCounting = s.isJokerAfterRevolution
        soundEnabled = s.isLastTwo
        extraTurns = s.isNeedEqualize
        showAnimations = s.isClosingFour
    }

    /**
     * Returns new rules where only timeLimit is set; every other field keeps its default, so
     * cardsPerPlayer is 0 rather than this object's value.
     */
    override fun shortTimeLimit(): GameRules {
        val r = GameRules()
        r.timeLimit = 5

        return r
    }

    /**
     * Same as above but with a limit of 10 deals.
     */
    override fun longTimeLimit(): GameRules {
        val r = GameRules()
        r.timeLimit = 10
        return r
    }

}
