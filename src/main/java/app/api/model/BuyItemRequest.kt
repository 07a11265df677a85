/*
 * Carries an item name and a coin count, written to JSON as item and coins.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class BuyItemRequest(@SerializedName("item") private val item:String, @SerializedName("coins") private val coins:Int)
