/*
 * Robolectric tests for the help screen, the search screen MainActivity and the repeating IToast.
 * The search test needs standIn so that the suggestion request reaches the server. It also shows
 * that a radio choice is stored in Single's shared fields.
 */
package cn.dorvovel.sixsixsix

import android.content.Intent
import android.view.View
import kotlinx.android.synthetic.main.activity_help.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.toast_layout.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import stubs.standIn
import stubs.waitFor

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun helpShowsVivoLogOnlyOnVivo() {
        // create() alone is enough here, so no server is started.
        val login = Robolectric.buildActivity(LoginActivity::class.java).create().get()
        login.tv_help.performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, intent.component!!.className)
        assertEquals(View.GONE, Robolectric.buildActivity(HelpActivity::class.java, intent).setup().get().vivoLog.visibility)
        // The brand change applies only to the HelpActivity built after it, which then shows
        // vivoLog.
        ShadowBuild.setBrand("vivo")
        assertEquals(View.VISIBLE, Robolectric.buildActivity(HelpActivity::class.java, intent).setup().get().vivoLog.visibility)
    }

    @Test
    fun searchSuggestsAnswerReturnsAndRecordsChoice() {
        standIn
        val title = "中国最长的城墙是哪一座"
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("title", title)
                .putExtra("answer1", "故宫").putExtra("answer2", "长城").putExtra("answer3", "天坛")
        // The title and answer1 to answer3 extras fill the title and the three radio buttons.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.webView)
        assertEquals(title, activity.titleView.text.toString())
        assertEquals("长城", activity.radioAnswer2.text.toString())
        assertEquals("https://www.baidu.com/s?wd=$title", web.lastLoadedUrl)
        // The suggestion toast comes from an asynchronous search, so the test polls for it.
        waitFor { ShadowToast.showedToast("建议的答案 : 长城") }
        assertEquals("建议的答案 : 长城", ShadowToast.getTextOfLatestToast())

        activity.hasAnswer.performClick()
        // hasAnswer adds the three answers, joined with commas, to the query; noAnswer and then
        // webBack return to the plain query.
        assertEquals("https://www.baidu.com/s?wd=$title 故宫,长城,天坛", web.lastLoadedUrl)
        activity.noAnswer.performClick()
        activity.webBack.performClick()
        assertEquals("https://www.baidu.com/s?wd=$title", web.lastLoadedUrl)

        // The wait allows up to nine seconds for the activity to move its task to the back.
        waitFor(9) { shadowOf(activity).isTaskMovedToBack }
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        activity.radioAnswer3.performClick()
        // The third button stores index 2 and sets hasChoice, and afterwards the group has no
        // button checked (-1).
        assertEquals(2, Single.choiceNum)
        assertTrue(Single.hasChoice)
        assertEquals(-1, activity.radioGroup.checkedRadioButtonId)
    }

    @Test
    fun searchWithoutTitleShowsDefaults() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without extras, placeholder labels and the bare search page are used.
        assertEquals("题目", activity.titleView.text.toString())
        assertEquals("答案1", activity.radioAnswer1.text.toString())
        assertEquals("http://www.baidu.com", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun toastShownAgainEvery500ms() {
        // A single call keeps the toast showing again, at least three times within the wait, using
        // the custom toast layout.
        IToast.INSTANCE.show(RuntimeEnvironment.getApplication(), "请稍候")
        waitFor { ShadowToast.shownToastCount() >= 3 }
        assertTrue(ShadowToast.shownToastCount() >= 3)
        assertEquals("请稍候", ShadowToast.getLatestToast().view!!.textToast.text.toString())
    }
}
