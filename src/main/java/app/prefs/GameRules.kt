/*
 * Holds the rules of a four-player match, with each flag read through an isX getter backed by a
 * private field, so only this class can change it. loadFromSettings copies the current values from
 * the GameSettings singleton. shortMatch and longMatch instead build fresh rules that keep the
 * defaults but play 5 or 10 deals rather than 15.
 */
package app.prefs

class GameRules : app.core.GameRule {
    /**
     * Fixed at 4; loadFromSettings leaves it alone, and MultiplayerGame takes its seat count from
     * here through game.rule.
     */
    override val playerCount      = 4

    /**
     * Number of deals in a match; startDeal finishes the game once currentRound passes it, so 15
     * allows rounds 1 through 15.
     */
    var roundCount       = 15
        private set
    /**
     * Passed to the dealer on every deal in MultiplayerGame.
     */
    var jokerCount     = 0
        private set

    val isJokerBeatAll: Boolean get() = jokerBeatAll
    val isLastCardEqualization: Boolean get() = lastCardEqualization
    val isTwoEqualization: Boolean get() = twoEqualization
    val isJokerEqualization: Boolean get() = jokerEqualization
    val isCanPlayAfterPass: Boolean get() = canPlayAfterPass
    val isClosingFour: Boolean get() = closingFour

    val isLastTwo: Boolean get() = lastTwo
    val isNeedEqualize: Boolean get() = needEqualize

    val isRevolutionEnabled: Boolean get() = revolutionEnabled
    val isJokerAfterRevolution: Boolean get() = jokerAfterRevolution

    private var jokerBeatAll: Boolean = false
    private var jokerBeatAllExceptTwo: Boolean = true
    private var lastCardEqualization: Boolean = true
    private var twoEqualization: Boolean = false
    private var jokerEqualization: Boolean = false
    private var canPlayAfterPass: Boolean = false
    private var closingFour: Boolean = false

    private var revolutionEnabled: Boolean = false
    private var jokerAfterRevolution: Boolean = false
    private var lastTwo: Boolean = true
    private var needEqualize: Boolean = false

    /**
     * Each field is copied from the setting of the same name; roundCount, the number of deals
     * included.
     */
    override fun loadFromSettings() {
        val s = GameSettings.instance
        roundCount = s.roundCount
        jokerCount = s.jokerCount
        jokerBeatAll = s.isJokerBeatAll
        jokerBeatAllExceptTwo = s.isJokerBeatAllExceptTwo
        lastCardEqualization = s.isLastCardEqualization
        twoEqualization = s.isTwoEqualization
        jokerEqualization = s.isJokerEqualization
        canPlayAfterPass = s.isCanPlayAfterPass
        revolutionEnabled = s.isRevolutionEnabled
        jokerAfterRevolution = s.isJokerAfterRevolution
        lastTwo = s.isLastTwo
        needEqualize = s.isNeedEqualize
        closingFour = s.isClosingFour
    }

    /**
     * Returns new rules where only roundCount is set; every other field keeps its default, so
     * jokerCount is 0 rather than this object's value.
     */
    override fun shortMatch(): GameRules {
        val r = GameRules()
        r.roundCount = 5

        return r
    }

    /**
     * Same as shortMatch, but with 10 deals.
     */
    override fun longMatch(): GameRules {
        val r = GameRules()
        r.roundCount = 10
        return r
    }

}
