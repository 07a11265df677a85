package app.api.model

import h9.c_2

/**
 * game is held both here and inside the embedded tournament.
 */
data class TournamentResult(
    @c_2("game") var game: String,
    @c_2("rank") var rank: Int,
    @c_2("score") var score: Int,
    @c_2("reward") var reward: Int,
    @c_2("tournament") var tournament: Tournament,
)
