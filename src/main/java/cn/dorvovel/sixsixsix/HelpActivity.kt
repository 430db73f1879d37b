/*
 * Shows the help layout with its toolbar as the action bar, and hides vivoLog unless the device
 * brand contains "vivo".
 */
package cn.dorvovel.sixsixsix

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        setSupportActionBar(toolbar)
        println("Build.BRAND" + Build.BRAND)
        // The match is case-sensitive, so a brand reported as "VIVO" still hides the view.
        if (!Build.BRAND.contains("vivo"))
            vivoLog.visibility = View.GONE
    }
}
