package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * The body of an error response, under the key "value" of [ApiError].
 */
data class ApiErrorDetail(@SerializedName("code") val code:String?, @SerializedName("message") val message:String?)
