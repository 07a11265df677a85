/*
 * Request body for player/country_code, sent as JSON key country_code.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

data class UpdateCountryCodeRequest(@SerializedName("country_code") val countryCode:String)
