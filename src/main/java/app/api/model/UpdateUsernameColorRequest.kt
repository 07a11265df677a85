/*
 * Request body that sends usernameColor under the JSON key user_color.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class UpdateUsernameColorRequest(
    @SerializedName("user_color")
    val usernameColor: String
)
