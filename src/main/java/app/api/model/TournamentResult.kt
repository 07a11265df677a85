/*
 * Holds one tournament result (game, rank, score and reward), and Gson parses the nested
 * Tournament from the "tournament" key.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class TournamentResult(
    @SerializedName("game") var game: String,
    @SerializedName("rank") var rank: Int,
    @SerializedName("score") var score: Int,
    @SerializedName("reward") var reward: Int,
    @SerializedName("tournament") var tournament: Tournament,
)
