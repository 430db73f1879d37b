/*
 * Hosts the main screen. Each tab picks a package name, and a background loop asks for answer text
 * for that package every 500 ms, sending each non-empty result to the floating window and to
 * tv_answer. onCreate builds the tabs, buttons and loop. onResume refreshes the settings and the
 * platform list and asks for the floating-window permission. onDestroy stops the loop and the
 * interval job. Interstitial ads depend on Single.update.adOption, the stored ACTIVE_STATUS flag
 * and shouldShow, and the selected package lives in Single.gPkg, which setSelect and the loop
 * share.
 */
package cn.dorvovel.sixsixsix

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.Toast
import cn.dorvovel.sixsixsix.bean.PlatForm
import cn.dorvovel.sixsixsix.floatball.permission.FloatWindowManager
import cn.dorvovel.sixsixsix.tengxun.NativeExpressActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.qq.e.ads.interstitial.AbstractInterstitialADListener
import com.qq.e.ads.interstitial.InterstitialAD
import com.qq.e.comm.util.AdError
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class LoginActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener {
    /**
     * Handle returned by setInterval, kept so onDestroy can cancel it.
     */
    private var job: Job? = null
    /**
     * Set by the interval block and cleared in onADReceive; onResume shows an ad only while it is
     * true.
     */
    private var shouldShow = false
    private val MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101
    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n", "AddJavascriptInterface")
    val ACTIVE_STATUS = "ACTIVE_STATUS"
    /**
     * Guard for the polling coroutine; onDestroy clears it on the UI thread and the background
     * loop reads it, so the loop ends after at most one more poll.
     */
    private var run = true
    /**
     * Default list used until Single.updatePlatforms replaces it; each entry gives the tab name,
     * the package to poll and a time shown under the name.
     */
    private var platforms: Array<PlatForm> = arrayOf(
            PlatForm("西 瓜","com.ss.android.article.video","20:00"),
            PlatForm("冲 顶","com.chongdingdahui.app","19:00"),
            PlatForm("花 椒","com.huajiao","20:00"),
            PlatForm("芝 士","com.inke.trivia","20:30")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化平台数据
        setContentView(R.layout.activity_login)
        setSupportActionBar(toolbar)

        for (s in platforms) {
            // Label is name, newline, time, e.g. "西 瓜\n20:00"; onResume builds labels the same
            // way.
            tabLayout.addTab(tabLayout.newTab().setText(s.name + "\n" + s.time))
        }
        tabLayout.addOnTabSelectedListener(this)
        // The listener is attached after the tabs are added, so it does not report the first tab;
        // Single.gPkg is set here instead.
        setSelect(platforms[0])

        job = setInterval(60, TimeUnit.SECONDS) {
            shouldShow = true
        }
        setTimeout(5, TimeUnit.SECONDS) {
            launch(UI) {
                //启动5秒后显示广告
                showAd()
            }
        }

        btn_ths.setOnClickListener({ _ ->
            startActivity(Intent(this, NativeExpressActivity::class.java))

        })

        btn_share.setOnClickListener({ _ ->

            val targetApp = arrayOf("com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mobileqq.activity.JumpActivity")
            // The asset image is written out by Utils.saveBitmap and passed as EXTRA_STREAM, and
            // the same bitmap is saved again for each matched target.
            val bgimg0 = Utils.getImageFromAssetsFile(this,"img_help1.jpg")

            var shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("image/*")
            shareIntent.putExtra(Intent.EXTRA_STREAM, Utils.saveBitmap(bgimg0, "img"))
            try {
                // Finds every activity that accepts an image ACTION_SEND, then keeps only those
                // whose class name is in targetApp.
                val resInfo = packageManager.queryIntentActivities(shareIntent, 0)
                if (!resInfo.isEmpty()) {
                    val targetedShareIntents = ArrayList<Intent>()
                    for (info in resInfo) {
                        val targeted = Intent(Intent.ACTION_SEND)
                        targeted.type = "image/*"

                        val activityInfo = info.activityInfo
                        if (targetApp.contains(activityInfo.name)) {
                            targeted.component = ComponentName(activityInfo.packageName, activityInfo.name)
                            targeted.putExtra(Intent.EXTRA_STREAM, Utils.saveBitmap(bgimg0, "img"))
                            targetedShareIntents.add(targeted)
                        }
                    }
                    // The first matched intent becomes the chooser's main target and the rest go
                    // into EXTRA_INITIAL_INTENTS; with three matches, one is main and two are
                    // extra. With no match, removeAt(0) throws and the catch below logs it.
                    var chooserIntent = Intent.createChooser(targetedShareIntents.removeAt(0), "选择要分享到的平台")
                    if (chooserIntent == null) {
                        return@setOnClickListener
                    }
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())
                    startActivity(chooserIntent)
                }
            } catch (ex: Exception) {
                Log.e("MtaSDK", "Unable to email logs " + ex.toString())
            }

        })

        // Closes the activity and also removes the floating window held by FloatWindowManager.
        btn_quit.setOnClickListener({ _ ->
            finish()
            FloatWindowManager.getInstance().dismissWindow()

        })

        tv_help.setOnClickListener({ _ ->
            startActivity(Intent(this, HelpActivity::class.java))

        })
        // 广告处理
        val sharedPref = this.getSharedPreferences("cn.eatchichen.sixsixsix", Context.MODE_PRIVATE)
        tv_removeAds.visibility = View.GONE
        // The activation handler is installed only while ACTIVE_STATUS is false; once it is stored
        // as true, later launches skip it.
        if (!sharedPref.getBoolean(ACTIVE_STATUS, false)) {
            tv_removeAds.setOnClickListener({ _ ->
                val udid = Utils.getUDID(this)
                // An empty UDID is read as refused device permission, and no dialog opens.
                if (udid == "") {
                    Toast.makeText(this, "你拒绝了读取设备权限，无法激活", Toast.LENGTH_LONG).show()

                } else {
                    // inputRange(1, 10) requires 1 to 10 characters before the positive button
                    // accepts the code.
                    MaterialDialog.Builder(this)
                            .title("去除广告")
                            .content("关注微信公众号'示例公众号'获取激活码")

                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .theme(Theme.LIGHT)
                            .positiveText("确定")

                            .inputRange(1, 10)
                            .input("请输入分组名称", "") { _, input ->
                                Single.active(input.toString(), udid, {
                                    // Single.active's callback may arrive off the main thread, so
                                    // the view and toast work is posted to UI.
                                    launch(UI) {
                                        // Only the exact reply "success" stores ACTIVE_STATUS as
                                        // true; any other reply is shown as a toast.
                                        if (it == "success") {
                                            tv_removeAds.visibility = View.GONE
                                            Toast.makeText(this@LoginActivity, "成功激活", Toast.LENGTH_LONG).show()
                                            val editor = sharedPref.edit()
                                            editor.putBoolean(ACTIVE_STATUS, true)
                                            editor.apply()
                                        } else launch(UI) {
                                            Toast.makeText(this@LoginActivity, it, Toast.LENGTH_LONG).show()
                                        }
                                    }
                                })
                            }
                            .show()
                }
            })
        } else {
            tv_removeAds.visibility = View.GONE
        }
        // Each poll uses whatever Single.gPkg holds at that moment, so a tab change takes effect
        // on the next poll.
        launch(CommonPool) {
            while (run) {
                delay(500)
                Single.getAnswers(Single.gPkg) {
                    println("getAnswers= $it")

                    // Empty replies are dropped, so the last non-empty answer stays on screen.
                    if (it.length!=0){
                        launch(UI) {
                            FloatWindowManager.getInstance().updateWindow(it)
                            tv_answer.text = it
                        }
                    }

                }
            }
        }

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The bounds check matters because onResume may swap in a platform list of another size.
        val index = tab!!.position
        if (index >= 0 && index < platforms.size) {
            // 选中了新的平台,初始化处理
            setSelect(platforms[index])
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    fun setSelect(platform: PlatForm) {
        // The polling loop reads this value, and setSelect writes it on the UI thread.
        Single.gPkg = platform.pkgName
        this.tv_currentPlatform.text = platform.name
        println(" Single.gPkg = " + Single.gPkg)

    }

    fun getPermission() {
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this)
    }

    override fun onResume() {
        super.onResume()
        val sharedPref = this.getSharedPreferences("cn.eatchichen.sixsixsix", Context.MODE_PRIVATE)
        // Runs on every resume, so ad settings are checked again each time; an ad shows only if
        // ads are on, the app is not activated and shouldShow is set.
        Single.init {
            launch(UI) { // 更新广告信息
                if (!Single.update.adOption) {
                    tv_removeAds.visibility = View.GONE
                } else {
                    if (!sharedPref.getBoolean(ACTIVE_STATUS, false) && shouldShow) {
                        showAd()
                    }
                }
            }

        }
        Single.updatePlatforms {
            // platforms is replaced inside the callback, before the tab update runs on UI.
            platforms = it
            println("platforms = ${it.size}")
            launch(UI) {
                // A different count rebuilds all tabs so indices match platforms again; an equal
                // count only relabels them, which keeps the current selection.
                if (tabLayout.tabCount != it.size) {
                    // tab与数据不统一，强制更新
                    tabLayout.removeAllTabs()
                    for (s in it) {
                        tabLayout.addTab(tabLayout.newTab().setText(s.name + "\n" + s.time))
                    }
                } else {
                    // 更新数据
                    for ((index, item) in it.withIndex()) {
                        tabLayout.getTabAt(index)?.text = "${item.name}\n${item.time}"

                    }

                }

            }
        }
        // Read right after Single.init is started, so this sees whatever Single.update holds at
        // that point.
        if (Single.update.updateOption) {
            Toast.makeText(this, Single.update.toast, Toast.LENGTH_LONG).show()
        }

        setTimeout(500) {
            // 自动获取悬浮框权限
            getPermission()
        }

    }

    //广告
    fun showAd() {
        // Without adOption nothing loads; each call creates a new InterstitialAD and loads it.
        if (Single.update.adOption) {
            val iad = InterstitialAD(this, "YOUR_APP_ID", "YOUR_POSITION_ID")
            iad.setADListener(object : AbstractInterstitialADListener() {
                override fun onADReceive() {
                    // Clearing shouldShow means onResume will not show another ad until the
                    // interval block sets it again.
                    shouldShow = false
                    iad.show()
                }
                override fun onNoAD(error: AdError) {
                    tv_removeAds.visibility = View.GONE
                }
            })
            iad.loadAD()
        }
    }

    override fun onDestroy() {
        job?.cancel()
        // Cancels the interval job and ends the polling loop before the activity is torn down.
        run = false
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!hasPermission()) {
            }
        }

        // 悬浮框权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only request code 1111 is treated as an overlay-permission result, and
            // Settings.canDrawOverlays then reports whether access was granted.
            if (requestCode == 1111) {

                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(this, "Permission Denieddd by user.Please Check it in Settings", Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(this, "Permission Allowed", Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun hasPermission(): Boolean {
        // Checks usage-stats access for this app's own UID.
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        var mode = 0
        // On API 19, mode stays 0, which equals MODE_ALLOWED, so the method returns true there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

}
