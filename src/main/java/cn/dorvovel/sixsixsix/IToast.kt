/*
 * Keeps one app-wide custom toast on screen by showing it again every 500 ms; show cancels the
 * previous toast and loop, builds a new Toast, then starts a background loop that posts each
 * display to the UI thread.
 */
package cn.dorvovel.sixsixsix

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import kotlinx.android.synthetic.main.toast_layout.view.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

/**
 * 使用自定义布局的Toast，每500ms重新显示一次，持续约8秒。
 */
enum class IToast {
    INSTANCE;

    private var mToast: Toast? = null
    private var job: Job? = null

    fun show(context: Context, message: String) {
        // Stops the earlier toast and its loop before mToast and job are replaced.
        cancel()
        val toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
        toastLayout.toastLayout.setBackgroundResource(android.R.drawable.toast_frame)
        toastLayout.textToast.text = message
        mToast = Toast(context)
        //位置
        mToast!!.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 50)
        //自定义布局
        mToast!!.view = toastLayout
        mToast!!.duration = Toast.LENGTH_SHORT
        // 8秒，每500ms显示一次
        val overTime = 8 * 2
        job = launch(CommonPool) {
            // 16 passes of 500 ms give roughly 8 seconds, and each show is posted to UI because a
            // Toast must be shown from the main thread.
            for (count in 0..overTime - 1) {
                launch(UI) {
                    mToast?.show()
                }
                delay(500)

            }

        }

    }

    /**
     * 取消
     */
    private fun cancel() {
        mToast?.cancel()
        job?.cancel()
    }

}
