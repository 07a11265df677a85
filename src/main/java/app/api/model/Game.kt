/*
 * Describes a game, including its host, slot count, privacy flag and player list. Its JSON keys
 * map to properties through SerializedName. master is the only var, so it is the one value that
 * can change after construction.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class Game(
        @SerializedName("id") val id:String,
        @SerializedName("title") val name:String,
        @SerializedName("master") var master:String,
        @SerializedName("host") val host:String,
        @SerializedName("slots") val slots:Int,
        @SerializedName("is_private") private val isPrivate:Boolean,
        @SerializedName("players") val players:List<Player>
)
