// Stand-in for AppLovin's AppLovinPrivacySettings (com.applovin:applovin-sdk): keeps the consent answer the app
// hands over.
package com.applovin.sdk

import android.content.Context

object AppLovinPrivacySettings {
    var hasUserConsent: Boolean? = null
        private set

    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        this.hasUserConsent = hasUserConsent
    }
}
