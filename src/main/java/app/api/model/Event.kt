/*
 * Holds an event type plus a private string-to-string note map, keyed type and note.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class Event(@SerializedName("type") val type:String, @SerializedName("note") private val note:HashMap<String, String>)
