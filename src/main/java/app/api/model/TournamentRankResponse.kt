/*
 * Holds the count and rank, and players is nullable, so callers must handle a null list.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class TournamentRankResponse(
    @SerializedName("count") var count: Int,
    @SerializedName("rank") var rank: Int,
    @SerializedName("players") var players: MutableList<PlayerTournamentScore>?,
)
