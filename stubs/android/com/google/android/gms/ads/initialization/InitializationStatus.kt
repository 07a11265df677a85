// Stand-in for the Google Mobile Ads SDK's initialization types (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.initialization

interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
