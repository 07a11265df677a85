package game

/** Local is the game against the AI on this device; the others are played through the server. */
enum class GameMode(val isOnline: Boolean) {
    Local(false),
    Friendly(true),
    Multiplayer(true),
    Tournament(true);

    fun isTournamentBased(): Boolean = this == Tournament

    // AI seats of online games take human-like, random think times.
    fun isRandomized(): Boolean = isOnline
}
