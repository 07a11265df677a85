/*
 * Builds the rows for the score overlay from the current deal's players and runs the side effects
 * that go with them: a coin award based on seat 0, the winner's name and a win sound. Rows and the
 * winner name are Compose state that the view reads. cumulativeScore is a plain field that is set
 * before scoreRows is assigned, so the redraw sees its final value. reset undoes a build, and
 * closeEndScoreView ends the overlay by starting a new local game.
 */
package score.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.core.GamePlayer
import ads.Analytics
import ads.SoundManager
import game.Game
import app.ui.AppViewModel
import app.theme.NameColor
import app.prefs.GameRules

class GameScoreViewModel : ViewModel() {

    class ScoreEntry(
        val username: String,
        val usernameColor: String,
        val score: Int,
        val rank: Int,
        val rankVariation: Int,
        val color: NameColor
    )

    var cumulativeScore = 0
        private set

    val scoreRows = mutableStateOf(ArrayList<ScoreEntry>())  // Initialize with an empty list.
    val winnerName = mutableStateOf("")

    fun reset() {
        scoreRows.value.clear()
        cumulativeScore = 0
    }

    fun closeEndScoreView() {
        Analytics.instance.logEvent("did_close_end_score_view")

        // The safe calls make the hide a no-op when there is no scene, but the new game still
        // starts.
        Game.instance.scene?.showResults?.value = false
        Game.instance.startLocalGame()
    }

    fun buildScoreRows() {

        val list              = ArrayList<ScoreEntry>()
        // Highest score first
        val plist             = Game.instance.deal.players.sortedWith(ScoreComparator()).reversed()
        // plist.first() throws on an empty player list, so the deal must have at least one player.
        var previousScore     = plist.first().score
        var idx               = 0
        var winner            = plist.first()

        // Nothing is awarded when no product is loaded; otherwise a rankOf(0) value of 1 adds one
        // coin, 2 or 3 add two, and anything else adds none.
        AppViewModel.instance.product.value?.let { p ->
            val variation = Game.instance.deal.rankOf(0)
            p.coins += when(variation) {
                1    -> 1
                2, 3 -> 2
                else -> 0
            }
        }

        for (player in plist) {

            val rank = plist.indexOf(player)

            // idx counts score tiers: scores 30, 30, 20, 10 give idx 0, 0, 1, 2. NameColor needs
            // one entry for each tier.
            if (player.score < previousScore) {
                idx++
            }
            // Since cumulativeScore starts at 0, winner stays the first player and the maximum
            // stays 0 when no score is above 0.
            if (player.score > cumulativeScore) {
                cumulativeScore = player.score
                winner          = player
            }

            val item = ScoreEntry(
                username      = player.name,
                usernameColor = player.nameColor,
                score         = player.score,
                rank          = Game.instance.deal.players[rank].score,
                rankVariation = Game.instance.deal.rankOf(player.seatIndex),
                color         = NameColor.values()[idx],
            )
            list.add(item)

            previousScore = player.score
        }

        winnerName.value  = winner.name

        if (winner.seatIndex == 0) {
            SoundManager.instance.playWinSound()
        }

        // For example, roundCount 10, currentRound 4 and playerCount 4 add (10 + 1 - 4) * (4 - 1) =
        // 21.
        cumulativeScore  += ((Game.instance.rule as GameRules).roundCount + 1 - Game.instance.deal.currentRound) * (Game.instance.rule.playerCount - 1)

        scoreRows.value   = list
    }

    class ScoreComparator : Comparator<GamePlayer> {
        /**
         * The order is ascending by score; sortedWith is stable, so after reversed() tied players
         * come in the reverse of their order in deal.players.
         */
        override fun compare(a: GamePlayer, b: GamePlayer): Int = compareValues(a.score, b.score)
    }
}
