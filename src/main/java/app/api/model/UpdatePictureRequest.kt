/*
 * Request body that sends a single picture string, serialized by Gson.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class UpdatePictureRequest(
    @SerializedName("picture")
    val picture: String
)
