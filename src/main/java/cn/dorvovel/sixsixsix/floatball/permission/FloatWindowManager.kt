/*
 * Shows one TextView above other apps and keeps it across activities. applyOrShowFloatWindow
 * either creates the window or asks for the overlay permission. updateWindow sets its text, and
 * dismissWindow removes it. The window field is the only state: null means nothing is shown, so
 * update and dismiss do nothing then, and a dismiss lets a later apply create the window again.
 */
package cn.dorvovel.sixsixsix.floatball.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

/**
 * 悬浮窗：在其他应用上方显示答案
 */
class FloatWindowManager private constructor() {

    /**
     * Non-null only while the view is attached to the window manager.
     */
    private var window: TextView? = null

    companion object {
        /**
         * One instance for the process, so every screen updates the same window.
         */
        private val instance = FloatWindowManager()

        fun getInstance() = instance
    }

    /**
     * Shows the window once when the overlay permission is granted; else opens the system screen
     * for it, whose result comes back to the activity with request code 1111.
     */
    fun applyOrShowFloatWindow(activity: Activity) {
        // Below API 23 the overlay permission is granted at install, so no check is made there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            // Using the application context keeps the window from being tied to this activity's
            // lifetime.
            if (window == null) showWindow(activity.applicationContext)
        } else {
            activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)), 1111)
        }
    }

    private fun showWindow(context: Context) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = TextView(context)
        // Alpha 200 of 255 gives a mostly opaque black background.
        view.setBackgroundColor(Color.argb(200, 0, 0, 0))
        view.setTextColor(Color.WHITE)
        view.setPadding(16, 16, 16, 16)
        // API 26 and later accept only TYPE_APPLICATION_OVERLAY for such windows; older versions
        // use TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE lets touches outside the window and key input reach the app
        // underneath.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP or Gravity.START
        wm.addView(view, params)
        window = view
    }

    fun updateWindow(text: String) {
        window?.text = text
    }

    fun dismissWindow() {
        window?.let { (it.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        window = null
    }
}
