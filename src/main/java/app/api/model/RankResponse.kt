/*
 * Holds a ranking result: a count, a rank and an optional list of players. Its hand-written
 * equality, hash and text form cover all three properties.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class RankResponse
{
    @SerializedName("count") var count:Int = 0
        private set
    @SerializedName("rank") var rank:Int = 0
        private set
    @SerializedName("players") var players:List<Player>? = null
        private set

    override fun equals(other:Any?):Boolean
    {
        if(this === other) return true

        if(other !is RankResponse) return false
        if(this.count != other.count) return false
        if(this.rank != other.rank) return false
        // Player list equality compares elements in order, using Player's data-class equality.
        if(this.players != other.players) return false

        return true
    }

    override fun hashCode():Int
    {
        var result = count
        result = 31 * result + rank
        // A null players list contributes 0 to the hash.
        result = 31 * result + (players?.hashCode() ?: 0)
        return result
    }

    override fun toString():String = "RankResponse(count=$count, rank=$rank, players=$players)"
}
