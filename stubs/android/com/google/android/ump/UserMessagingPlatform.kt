// Stand-in for Google's User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform).
// No network: the user counts as being where GDPR applies, so consent is required until answered. The consent
// form is a plain panel ("Consent" / "Do not consent"); the answer is stored, as the real SDK does, as the IAB
// TCF strings (IABTCF_*) in the default SharedPreferences, and consent counts as obtained from then on.
// The form is drawn over the activity's content, as the real SDK's form covers the app.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var underAge = false
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = apply { this.underAge = underAge }
        fun build() = ConsentRequestParameters(underAge)
    }
}

class ConsentInformation internal constructor(private val preferences: SharedPreferences) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    /**
     * The status depends only on whether IABTCF_PurposeConsents is stored. It is therefore
     * REQUIRED until the form is answered, and never NOT_REQUIRED or UNKNOWN, unlike the real SDK,
     * which sets the status from its consent info update.
     */
    val consentStatus: Int
        get() = if (preferences.contains("IABTCF_PurposeConsents")) ConsentStatus.OBTAINED else ConsentStatus.REQUIRED

    val privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED

    fun canRequestAds() = consentStatus == ConsentStatus.OBTAINED

    /**
     * Calls onSuccess at once, on the caller's thread, and ignores params and onFailure. The real
     * SDK makes a network request and answers later.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) = onSuccess.onConsentInfoUpdateSuccess()

    /** Stores the answer the way the real form does: one '0'/'1' per purpose and per vendor id. */
    internal fun store(consent: Boolean) {
        val bit = if (consent) "1" else "0"
        // Only these five keys are written. The real form also stores the encoded IABTCF_TCString.
        preferences.edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_PurposeConsents", bit.repeat(PURPOSES))
            .putString("IABTCF_PurposeLegitimateInterests", bit.repeat(PURPOSES))
            .putString("IABTCF_VendorConsents", bit.repeat(VENDORS))
            .putString("IABTCF_VendorLegitimateInterests", bit.repeat(VENDORS))
            .apply()
    }

    private companion object {
        const val PURPOSES = 11
        const val VENDORS = 1000
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

object UserMessagingPlatform {

    @JvmStatic
    fun getConsentInformation(context: Context) =
        ConsentInformation(PreferenceManager.getDefaultSharedPreferences(context))

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        if (getConsentInformation(activity).consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
            showForm(activity, listener)
        else
            listener.onConsentFormDismissed(null)
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity?, listener: ConsentForm.OnConsentFormDismissedListener) {
        if (activity == null)
            listener.onConsentFormDismissed(FormError(1, "No activity to show the privacy options form in."))
        else
            showForm(activity, listener)
    }

    private fun showForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        val info = getConsentInformation(activity)
        // Shown on the next main-looper turn, once the activity has set its content.
        Handler(Looper.getMainLooper()).post {
            // The form is a view added over the content. An answer removes it before the listener
            // is told.
            val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
            val form = ComposeView(activity)
            val answer = { consent: Boolean ->
                info.store(consent)
                content.removeView(form)
                listener.onConsentFormDismissed(null)
            }
            form.setContent {
                Surface(Modifier.fillMaxSize(), color = Color.Black.copy(alpha = 0.6f)) {
                    Box(contentAlignment = Alignment.Center) {
                        Card(Modifier.width(420.dp)) {
                            Column(Modifier.padding(16.dp)) {
                                Text("Your privacy")
                                Text("We and our partners use data to show you ads. Do you consent?", Modifier.padding(vertical = 12.dp))
                                Row {
                                    TextButton(onClick = { answer(false) }) { Text("Do not consent") }
                                    Button(onClick = { answer(true) }) { Text("Consent") }
                                }
                            }
                        }
                    }
                }
            }
            content.addView(form, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
