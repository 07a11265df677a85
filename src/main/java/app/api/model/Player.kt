/*
 * Full player record read from JSON, holding profile data, coins, owned items, tournament results,
 * tokens and a current event. items, tournamentResults, email and password are nullable; every
 * other property is declared non-null. username, score, picture, coins, usernameColor and ai are
 * vars, so they can be updated in place.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class Player(
        @SerializedName("id") val id:String,
        @SerializedName("username") var username:String,
        @SerializedName("country_code") val countryCode:String,
        @SerializedName("score") var score:Int,
        @SerializedName("picture") var picture:String,
        @SerializedName("coins") var coins:Int,
        @SerializedName("user_color") var usernameColor:String,
        @SerializedName("items") val items:List<String>?,
        @SerializedName("tournament_result") val tournamentResults:List<TournamentResult>?,
        @SerializedName("access_token") val accessToken:String,
        @SerializedName("refresh_token") val refreshToken:String,
        @SerializedName("email") val email:String?,
        @SerializedName("password") private val password:String?,
        @SerializedName("is_waiting") val isWaiting:Boolean,
        @SerializedName("ia") var ai:Boolean,
        @SerializedName("event") val event:Event
)
