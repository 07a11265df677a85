/*
 * Sends the refresh and access tokens together under their JSON keys.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class RefreshRequest(@SerializedName("refresh_token") private val refreshToken:String, @SerializedName("access_token") private val accessToken:String)
