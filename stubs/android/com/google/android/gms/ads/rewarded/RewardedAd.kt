// Stand-in for the Google Mobile Ads SDK's RewardedAd and RewardItem (com.google.android.gms:play-services-ads):
// loads at once without network (or fails, see MobileAds.noFill); show() reports showed, then, once the video has run
// (MobileAds.AD_SHOW_MILLIS), the earned reward and dismissed. The coins granted are the app's own business.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener

interface RewardItem {
    val amount: Int
    val type: String
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor(val adUnitId: String) : FullScreenAd() {

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present {
        listener.onUserEarnedReward(object : RewardItem {
            override val amount = 1
            override val type = "reward"
        })
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            MobileAds.answer(callback) { RewardedAd(adUnitId) }
        }
    }
}
