/*
 * The app's start here, with Robolectric as its host: starts the stand-in server, launches
 * LoginActivity with the overlay permission granted, lets it poll for a few seconds and prints
 * what the screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
package stubs

import android.content.Context
import android.os.Looper
import android.widget.TextView
import cn.dorvovel.sixsixsix.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Lets background work run for up to seconds, idling the main looper, until done holds. */
fun waitFor(seconds: Int = 10, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
}

/** The text views that stand on the screen as windows of their own: the floating window. */
fun floatingWindows(context: Context) =
        Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<TextView>()

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        standIn
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor(6)
        val tabs = (0 until activity.tabLayout.tabCount).map { activity.tabLayout.getTabAt(it)!!.text.toString().replace("\n", " ") }
        println("""
            |tabs: $tabs
            |current platform: ${activity.tv_currentPlatform.text}
            |answer: ${activity.tv_answer.text}
            |floating window: ${floatingWindows(activity).map { it.text }}
            |latest toast: ${ShadowToast.getTextOfLatestToast()}""".trimMargin())
    }
}
