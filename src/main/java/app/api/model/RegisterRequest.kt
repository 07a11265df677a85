/*
 * Request body with a username and a country code, serialized by Gson.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("username")
    val username: String,
    @SerializedName("country_code")
    val countryCode: String,
)
