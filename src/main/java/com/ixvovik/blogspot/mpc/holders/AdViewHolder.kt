/*
 * Keeps a RecyclerView row's ad view, found once at construction.
 */
package com.ixvovik.blogspot.mpc.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.android.gms.ads.AdView
import com.ixvovik.blogspot.me.R

class AdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * The row layout needs nativeAdView, or construction fails here.
     */
    val adView: AdView = v.findViewById(R.id.nativeAdView)
}
