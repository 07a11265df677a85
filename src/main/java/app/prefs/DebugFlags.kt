/*
 * A compile-time switch that, when true, turns every offline seat into an AI player.
 */
package app.prefs

object DebugFlags {
    private const val debug = false
    val isDebug: Boolean get() = debug
}
