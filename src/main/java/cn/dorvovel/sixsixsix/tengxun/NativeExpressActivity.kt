/*
 * Asks for one native express ad when the screen is created. The listener then either hides
 * tv_adState and puts the first returned view into adContainer, or writes the error message into
 * tv_adState.
 */
package cn.dorvovel.sixsixsix.tengxun

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import cn.dorvovel.sixsixsix.R
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.comm.util.AdError
import kotlinx.android.synthetic.main.activity_native_express.*

/**
 * 原生模板广告：加载一条广告放进 adContainer，没有广告时在界面上说明。
 */
class NativeExpressActivity : AppCompatActivity(), NativeExpressAD.NativeExpressADListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_express)
        // This activity is the listener, so the results arrive in onADLoaded or onNoAD.
        NativeExpressAD(this, "YOUR_APP_ID", "YOUR_POSITION_ID", this).loadAD(1)
    }

    override fun onADLoaded(views: List<View>) {
        tv_adState.visibility = View.GONE
        // Existing children are removed first, so a second load replaces the ad instead of
        // stacking it.
        adContainer.removeAllViews()
        adContainer.addView(views[0])
    }

    override fun onNoAD(error: AdError) {
        tv_adState.text = "暂无广告 (${error.errorMsg})"
    }
}
