// Stand-in for Vungle (Liftoff) Ads' VunglePrivacySettings (com.vungle:vungle-ads): keeps the privacy answers
// the app hands over.
package com.vungle.ads

object VunglePrivacySettings {
    var gdprStatus: Boolean? = null
        private set
    var gdprMessageVersion: String? = null
        private set
    var ccpaStatus: Boolean? = null
        private set

    @JvmStatic
    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String?) {
        gdprStatus = optIn
        gdprMessageVersion = consentMessageVersion
    }

    @JvmStatic
    fun setCCPAStatus(optIn: Boolean) {
        ccpaStatus = optIn
    }
}
