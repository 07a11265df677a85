package app.api.model

import h9.c_2

/**
 * players is nullable, so readers must handle null as well as an empty list.
 */
data class TournamentRankResponse(
    @c_2("count") var count: Int,
    @c_2("rank") var rank: Int,
    @c_2("players") var players: MutableList<PlayerTournamentScore>?,
)
