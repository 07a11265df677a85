package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * The match or private room handed out by the server; its id opens the socket.
 */
data class MatchResponse(@SerializedName("id") val id:String)
