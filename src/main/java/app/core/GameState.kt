/*
 * A saved game's fields, with the calls that store or erase it.
 */
package app.core

/** A stored game (app.prefs.GameSave). */
interface GameState {
    var hasCurrentGame: Boolean
    var gameType: String
    var seed: Long
    var nbRandomAsked: Int
    fun save()
    fun clearSave()
}
