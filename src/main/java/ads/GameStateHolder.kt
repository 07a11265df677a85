package ads

import game.GameState

/**
 * What the app keeps between screens about the game it runs: the President mode flags, the paywall price and
 * the ad limit, and the online match or private room that can be resumed (times in seconds).
 */
class GameStateHolder {

    companion object {
        val instance = GameStateHolder()
    }

    var isPresidentEnabled = false
    var isPresidentUnlocked = false

    /** Coins paywallBuy charges to play on when ads cannot be shown. */
    var paywallPrice = 10

    /** Free sessions a day without an interstitial before the ad restriction applies. */
    var interstitialLimit = 3

    var matchId: String? = null
    var startTime = 0L
    var savedRoomId: String? = null
    var savedStartTime = 0L

    var activeState: GameState? = null
    var pendingState: GameState? = null
}
