/*
 * Stand-in for the ad SDK, which is not served here: it serves no ad. Only the members the app calls.
 */
package com.qq.e.ads.nativ

import android.content.Context
import android.view.View
import com.qq.e.comm.util.AdError

class NativeExpressAD(context: Context, appId: String, posId: String, private val listener: NativeExpressADListener) {

    interface NativeExpressADListener {
        fun onADLoaded(views: List<View>)
        fun onNoAD(error: AdError)
    }

    /** There is never an ad to load. */
    fun loadAD(count: Int) {
        listener.onNoAD(AdError(-1, "no ad in the stand-in"))
    }
}
