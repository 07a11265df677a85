/*
 * Carries the refresh and access tokens, which Gson maps from snake_case keys.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class RefreshResponse(
    @SerializedName("refresh_token")
    var refreshToken: String,
    @SerializedName("access_token")
    var accessToken: String
)
