/*
 * Matchmaking request where level, title and tournament_id may be null, while private and slots
 * must always be given.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class MatchMakingRequest(
        @SerializedName("level") private val level:Int?,
        @SerializedName("title") private val title:String?,
        @SerializedName("tournament_id") private val tournamentID:String?,
        @SerializedName("private") private val `private`:Boolean,
        @SerializedName("slots") private val slots:Int
)
