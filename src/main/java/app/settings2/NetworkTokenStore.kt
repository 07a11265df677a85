/*
 * Persists an access token and a refresh token in the private SharedPreferences file named
 * NETWORK; the getters return null when a token was never stored or has been cleared.
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences

class NetworkTokenStore(private val context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("NETWORK", Context.MODE_PRIVATE)

    fun getAccessToken(): String? {
        return preferences.getString("ACCESS_TOKEN", null)
    }

    fun getRefreshToken(): String? {
        return preferences.getString("REFRESH_TOKEN", null)
    }

    fun setAccessToken(token: String) {
        preferences.edit().putString("ACCESS_TOKEN", token).apply()
    }

    fun setRefreshToken(token: String) {
        preferences.edit().putString("REFRESH_TOKEN", token).apply()
    }

    /**
     * Each removal is applied in its own edit.
     */
    fun clearTokens() {
        preferences.edit().remove("ACCESS_TOKEN").apply()
        preferences.edit().remove("REFRESH_TOKEN").apply()
    }

    /**
     * True only when both tokens are present.
     */
    fun hasSession(): Boolean {
        return  getAccessToken() != null && getRefreshToken() != null
    }
}
