/*
 * Gives the screens their data from the app's server through one OkHttp client, and every request
 * is asynchronous. Each public method builds a URL from Host and passes it to fetch, then parses
 * the reply before handing the result to its callback. Results are not moved to the main thread.
 * getAnswers merges answers from BdSocket and the server into an AnswerList that it keeps for one
 * platform package and resets when the package changes. gPkg, choiceNum, hasChoice and update are
 * state shared with the screens that read and set them.
 */
package cn.dorvovel.sixsixsix

import cn.dorvovel.sixsixsix.bean.AnswerList
import cn.dorvovel.sixsixsix.bean.PlatForm
import cn.dorvovel.sixsixsix.bean.Result
import cn.dorvovel.sixsixsix.bean.Update

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The app's calls to its server. Every callback comes from a background thread.
 */
object Single {

    /**
     * One client serves every request, so all calls share its connection pool and dispatcher
     * threads.
     */
    val mClient = OkHttpClient()

    // 当前平台的包名
    var gPkg = ""

    /**
     * Stays -1 until an answer is picked; ScreensTest shows that picking the third answer stores
     * 2.
     */
    var choiceNum = -1

    var hasChoice = false

    /**
     * Holds all-false defaults until init succeeds, and keeps its old value if a later fetch or
     * parse fails.
     */
    var update = Update()

    private var answers = AnswerList()

    private var answersPkg = ""

    /**
     * The callback runs after success and after failure alike, so startup goes on when the server
     * can't be reached.
     */
    fun init(callback: () -> Unit) {
        BdSocket.update()
        fetch(Host.updateUrl) {
            try {
                // When fetch delivered null, it!! throws and the empty catch swallows it.
                val json = it!!.getJson()
                // getBooleanValue gives false for a missing key, and a missing toast becomes "".
                update = Update(json.getBooleanValue("adOption"), json.getBooleanValue("updateOption"), json.getString("toast") ?: "")
            } catch (e: Exception) {
            }
            callback()
        }
    }

    /**
     * On any failure the callback is simply not called.
     */
    fun updatePlatforms(callback: (Array<PlatForm>) -> Unit) {
        fetch(Host.liveListUrl) {
            try {
                callback(JSON.parseArray(it!!).map {
                    val p = it as JSONObject
                    PlatForm(p.getString("name"), p.getString("pkgName"), p.getString("time"))
                }.toTypedArray())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The answers for pkg from the websocket source and from the server, merged; "" when nothing
     * could be fetched.
     */
    fun getAnswers(pkg: String, callback: (String) -> Unit) {
        // Switching platform drops both the merged list and the socket's last result; the same
        // package keeps adding to the list.
        if (pkg != answersPkg) {
            // 新的平台，重新统计
            answersPkg = pkg
            answers = AnswerList()
            BdSocket.mResult = null
        }
        // The list is captured here so that a platform switch during the request leaves this reply
        // writing into the old list, not the new one.
        val list = answers
        // The socket is asked first and read only when the HTTP reply returns, which gives it that
        // round trip to answer.
        BdSocket.send(pkg)
        fetch("${Host.answerUrl}?pkg=$pkg") {
            val wsResult = BdSocket.getResult()
            wsResult?.let { list.putAnswer(it) }
            // Example: with no socket result and a failed HTTP fetch, both sources are empty and
            // the callback gets "".
            var fetched = wsResult != null
            try {
                JSON.parseArray(it!!).forEach {
                    val a = it as JSONObject
                    list.putAnswer(Result(true, a.getString("from"), a.getString("answer"), a.getString("timestamp") ?: ""))
                }
                // This line is reached only if the whole array parsed; entries added before an
                // exception stay in the list.
                fetched = true
            } catch (e: Exception) {
            }
            callback(if (fetched) list.string() else "")
        }
    }

    /**
     * The code and udid are posted as a form, and a failed call reports nothing.
     */
    fun active(code: String, udid: String, callback: (String) -> Unit) {
        val body = FormBody.Builder().add("code", code).add("udid", udid).build()
        fetch(Host.activeUrl, body) {
            if (it != null) callback(it)
        }
    }

    fun baidu(query: String, callback: (String) -> Unit) {
        // place puts the query into the search URL template, as ExtendTest shows.
        fetch(Host.searchUrl.place(query)) {
            if (it != null) callback(it)
        }
    }

    // GET, or POST with a body; done gets the body of a successful response, or null
    private fun fetch(url: String, body: RequestBody? = null, done: (String?) -> Unit) {
        val request = Request.Builder().url(url)
        // A body makes the request a POST; otherwise the builder's default GET is used.
        if (body != null) request.post(body)
        mClient.newCall(request.build()).enqueue(object : Callback {
            override fun onResponse(call: Call?, response: Response?) {
                // use closes the response. A non-2xx status gives null, the same as a network
                // failure.
                done(response!!.use { if (it.isSuccessful) it.body()!!.string() else null })
            }

            override fun onFailure(call: Call?, e: IOException?) {
                done(null)
            }
        })
    }
}
