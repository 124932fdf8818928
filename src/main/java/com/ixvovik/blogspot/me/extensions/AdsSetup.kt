/*
 * Builds a default ad request and loads it into the given banner view.
 */
package com.ixvovik.blogspot.me.extensions

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

fun admobSetup(adView: AdView) {
    val adRequest: AdRequest = AdRequest.Builder().build()
    adView.loadAd(adRequest)
}
