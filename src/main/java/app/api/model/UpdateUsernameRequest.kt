/*
 * Request body for player/username, sent as JSON key username.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class UpdateUsernameRequest(@SerializedName("username") val username:String)
