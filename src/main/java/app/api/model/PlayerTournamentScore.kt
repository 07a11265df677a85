/*
 * Holds one player's entry in a tournament: id, name, score, picture, country, game count and
 * colour. It defines equals, hashCode and toString by hand over all seven properties, so two
 * instances compare equal exactly when every property matches.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PlayerTournamentScore
{
    // Setters are private, so outside this class values come only from the defaults or from
    // reflective deserialization such as Gson's.
    @SerializedName("id") var id:String = ""
        private set
    @SerializedName("username") var username:String = ""
        private set
    @SerializedName("score") var score:Int = 0
        private set
    @SerializedName("picture") var picture:String = ""
        private set
    @SerializedName("country_code") var countryCode:String = ""
        private set
    @SerializedName("game_count") var gameCount:Int = 0
        private set
    @SerializedName("user_color") var userColor:String = ""
        private set

    override fun equals(other:Any?):Boolean
    {
        if(this === other) return true

        if(other !is PlayerTournamentScore) return false
        if(this.id != other.id) return false
        if(this.username != other.username) return false
        if(this.score != other.score) return false
        if(this.picture != other.picture) return false
        if(this.countryCode != other.countryCode) return false
        if(this.gameCount != other.gameCount) return false
        if(this.userColor != other.userColor) return false

        return true
    }

    // Uses the usual 31-multiplier fold in property order. With every string empty (hash 0), score
    // 3 and gameCount 2, the steps give 0, 0, 3, 93, 2883, 89375 and 2770625.
    override fun hashCode():Int
    {
        var result = id.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + score
        result = 31 * result + picture.hashCode()
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + gameCount
        result = 31 * result + userColor.hashCode()
        return result
    }

    override fun toString():String = "PlayerTournamentScore(id=$id, username=$username, score=$score, picture=$picture, countryCode=$countryCode, gameCount=$gameCount, userColor=$userColor)"
}
