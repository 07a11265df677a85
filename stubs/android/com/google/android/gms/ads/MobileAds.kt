// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): MobileAds, AdRequest,
// AdError, LoadAdError, FullScreenContentCallback, AdLoadCallback, OnUserEarnedRewardListener. No network: ads
// load at once on the main thread (or, with noFill set, fail to load as with no network or no ad to give) and
// show for AD_SHOW_MILLIS, reporting through the callbacks the app sets.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAds {
    /** How long a full-screen ad stays up before it closes itself. */
    const val AD_SHOW_MILLIS = 5_000L

    val main = Handler(Looper.getMainLooper())

    /** Every load fails while set (tools/start's step ads:fail); by default every load fills. */
    var noFill = false

    /** Answers a load on the main thread: the ad, or a failed load while [noFill] is set. */
    fun <AdT> answer(callback: AdLoadCallback<AdT>, ad: () -> AdT) {
        main.post {
            if (noFill) callback.onAdFailedToLoad(LoadAdError(3, "No fill.", "com.google.android.gms.ads"))
            else callback.onAdLoaded(ad())
        }
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        main.post { listener.onInitializationComplete(object : InitializationStatus {}) }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

/** A full-screen ad shows once: it reports showed, then after AD_SHOW_MILLIS calls [end] and dismissed. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    protected fun present(end: () -> Unit) {
        if (shown) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
                AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"))
            return
        }
        shown = true
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        MobileAds.main.postDelayed({
            end()
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }, MobileAds.AD_SHOW_MILLIS)
    }
}
