package app.core

/** The rules of a game (app.prefs.GameRules). */
interface GameRule {
    val playerCount: Int
    fun loadFromSettings()
    fun shortMatch(): GameRule
    fun longMatch(): GameRule
}
