/*
 * Stand-in for the ad SDK, which is not served here: it serves no ad. Only the members the app calls.
 */
package com.qq.e.ads.interstitial

import android.app.Activity
import com.qq.e.comm.util.AdError

abstract class AbstractInterstitialADListener {
    abstract fun onADReceive()
    abstract fun onNoAD(error: AdError)
}

class InterstitialAD(activity: Activity, appId: String, posId: String) {
    private var listener: AbstractInterstitialADListener? = null

    fun setADListener(listener: AbstractInterstitialADListener) {
        this.listener = listener
    }

    /** There is never an ad to load. */
    fun loadAD() {
        listener?.onNoAD(AdError(-1, "no ad in the stand-in"))
    }

    fun show() {}
}
