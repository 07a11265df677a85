/*
 * Holds one tournament record that Gson maps from snake_case JSON. Every field is read-only except
 * isRegistered, which is a var, so the flag can be changed on an existing instance without copying
 * it.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Tournament(
    @SerializedName("id") val id: String,
    @SerializedName("game") val game: String,
    @SerializedName("player_count") val playerCount: Int,
    @SerializedName("start_at") val startAt: Int,
    @SerializedName("end_at") val endAt: Int,
    @SerializedName("is_registered") var isRegistered: Boolean,
    @SerializedName("reward") val reward: Int,
    @SerializedName("max_game_count") val maxGameCount: Int,
    @SerializedName("score") val score: Int,
    @SerializedName("game_count") val gameCount: Int,
    @SerializedName("price") val price: Int,
)
