/*
 * Holds the refresh and access token pair that Gson maps from snake_case JSON.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("refresh_token")
    var refreshToken: String,
    @SerializedName("access_token")
    var accessToken: String
)
