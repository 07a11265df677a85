package app.api.model

import h9.c_2

/**
 * Only isRegistered is a var, so it can change after loading while every other field stays fixed.
 */
data class Tournament(
    @c_2("id") val id: String,
    @c_2("game") val game: String,
    @c_2("player_count") val playerCount: Int,
    @c_2("start_at") val startAt: Int,
    @c_2("end_at") val endAt: Int,
    @c_2("is_registered") var isRegistered: Boolean,
    @c_2("reward") val reward: Int,
    @c_2("max_game_count") val maxGameCount: Int,
    @c_2("score") val score: Int,
    @c_2("game_count") val gameCount: Int,
    @c_2("price") val price: Int,
)
