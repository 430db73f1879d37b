/*
 * Robolectric tests of LoginActivity running against the server that standIn starts. They cover
 * the platform tabs, live answers in the view and the floating window, the overlay permission
 * request and its result, the update toast, ads, sharing and activation. Single and
 * FloatWindowManager are process-wide objects that outlive each test, so stop clears the window.
 * Tests that wait on network results call setup() and then poll with waitFor, which idles the main
 * looper.
 */
package cn.dorvovel.sixsixsix

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import cn.dorvovel.sixsixsix.floatball.permission.FloatWindowManager
import cn.dorvovel.sixsixsix.tengxun.NativeExpressActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_native_express.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import stubs.floatingWindows
import stubs.standIn
import stubs.waitFor

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * A fresh controller per test; create() alone stops before the server's replies can arrive.
     */
    private lateinit var controller: ActivityController<LoginActivity>
    private val activity get() = controller.get()

    @Before
    fun start() {
        // standIn is touched first so the host properties are set before the activity reads them.
        standIn
        controller = Robolectric.buildActivity(LoginActivity::class.java)
    }

    @After
    fun stop() {
        // Without this, the singleton would keep its window, and the next test's apply would not
        // create one.
        FloatWindowManager.getInstance().dismissWindow()
        controller.destroy()
    }

    private fun tab(i: Int) = activity.tabLayout.getTabAt(i)!!.text.toString()

    @Test
    fun launcherShowsPlatformTabs() {
        val app = RuntimeEnvironment.getApplication()
        // Checks that the manifest makes LoginActivity the launcher activity.
        assertEquals(LoginActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        controller.create()
        // With create() alone, only the four built-in tabs exist, each showing a name and a start
        // time on two lines.
        assertEquals(4, activity.tabLayout.tabCount)
        assertEquals("西 瓜\n20:00", tab(0))
        assertEquals("西 瓜", activity.tv_currentPlatform.text.toString())
    }

    @Test
    fun pickingTabSetsPlatform() {
        controller.create()
        activity.tabLayout.getTabAt(1)!!.select()
        // Selecting a tab writes that platform's package into the shared Single.gPkg.
        assertEquals("com.chongdingdahui.app", Single.gPkg)
        assertEquals("冲 顶", activity.tv_currentPlatform.text.toString())
    }

    @Test
    fun platformsFromServerRebuildTabs() {
        controller.setup()
        // The server's list replaces the built-in tabs once it arrives, three entries here.
        waitFor { activity.tabLayout.tabCount == 3 }
        assertEquals("西瓜视频\n20:00", tab(0))
        assertEquals("芝士超人\n20:30", tab(2))
    }

    @Test
    fun liveAnswersFillViewAndFloatingWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        controller.setup()
        waitFor { activity.tv_answer.text.contains("故宫") }
        // Each source gets its own "from : answer" line; the lines are compared as a set because
        // their order is not fixed.
        assertEquals(setOf("百万英雄 : 长城", "弹幕 : 故宫"), activity.tv_answer.text.lines().toSet())
        // The floating window follows tv_answer's text.
        waitFor { floatingWindows(activity).firstOrNull()?.text == activity.tv_answer.text }
        assertEquals(activity.tv_answer.text, floatingWindows(activity).single().text)

        activity.btn_quit.performClick()
        assertTrue(activity.isFinishing)
        // Quitting finishes the activity and removes the window.
        assertTrue(floatingWindows(activity).isEmpty())
    }

    @Test
    fun overlayPermissionAskedAndAnswered() {
        ShadowSettings.setCanDrawOverlays(false)
        controller.setup()
        // Without the permission, setup leads to the system settings screen with request code
        // 1111.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1111, asked.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        // The test changes both the result code and the permission between the two replies, and
        // each reply gets its own toast.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Permission Denieddd by user.Please Check it in Settings", ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertEquals("Permission Allowed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateInfoToastsOnResume() {
        controller.setup()
        // The update toast appears on the next resume after init has loaded, not on the first one.
        waitFor { Single.update.updateOption }
        controller.pause().resume()
        assertTrue(ShadowToast.showedToast("发现新版本"))
    }

    @Test
    fun noAdHidesRemoveAds() {
        controller.setup()
        waitFor { Single.update.adOption }
        activity.tv_removeAds.visibility = View.VISIBLE
        // With adOption on and no ad arriving, showAd hides the remove-ads link.
        activity.showAd()
        assertEquals(View.GONE, activity.tv_removeAds.visibility)
    }

    @Test
    fun thsOpensNativeExpressAd() {
        controller.setup()
        activity.btn_ths.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NativeExpressActivity::class.java.name, intent.component!!.className)
        val ad = Robolectric.buildActivity(NativeExpressActivity::class.java, intent).setup().get()
        // NativeExpressActivity built from the same intent reports no ad in tv_adState.
        assertTrue(ad.tv_adState.text.startsWith("暂无广告"))
    }

    /**
     * Builds a resolvable share target from a package and activity name.
     */
    private fun shareTarget(pkg: String, name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = pkg; this.name = name }
    }

    @Test
    fun shareOffersHelpImageToWeChatAndQQ() {
        val send = Intent(Intent.ACTION_SEND).setType("image/*")
        // Three targets are registered, and the test expects only the first and third in the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(send, listOf(
                shareTarget("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
                shareTarget("com.other", "com.other.Share"),
                shareTarget("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")))
        controller.setup()
        activity.btn_share.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val first = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        // The first kept target goes in EXTRA_INTENT and the rest in EXTRA_INITIAL_INTENTS, in
        // registration order.
        assertEquals(listOf(ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
                ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")),
                (listOf(first) + rest).map { it.component })
        val image = first.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared image Uri points to a file that was actually written.
        assertTrue(File(image.path!!).length() > 0)
    }

    @Test
    fun shareWithoutTargetsOpensNothing() {
        controller.setup()
        activity.btn_share.performClick()
        // With no targets registered, the button starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun removeAdsWithoutDeviceIdRefuses() {
        controller.setup()
        // Without READ_PHONE_STATE the device id is "", so activation is refused before any
        // dialog.
        activity.tv_removeAds.performClick()
        assertEquals("你拒绝了读取设备权限，无法激活", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsSendsCodeAndShowsRefusal() {
        val app = RuntimeEnvironment.getApplication()
        // Granting the permission and setting ANDROID_ID makes getUDID return "device-1".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        controller.setup()
        activity.tv_removeAds.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText("12345")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // The server refuses every code, so its reply text is toasted and ACTIVE_STATUS stays
        // false.
        waitFor { ShadowToast.showedToast("激活码无效") }
        assertTrue(ShadowToast.showedToast("激活码无效"))
        assertFalse(app.getSharedPreferences("cn.eatchichen.sixsixsix", Context.MODE_PRIVATE).getBoolean(activity.ACTIVE_STATUS, false))
    }
}
