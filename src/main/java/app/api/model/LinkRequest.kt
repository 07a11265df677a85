/*
 * Bundles an email, a password and a nullable action under matching JSON keys; all three are
 * private.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class LinkRequest(@SerializedName("email") private val email:String, @SerializedName("password") private val password:String, @SerializedName("action") private val action:String?)
