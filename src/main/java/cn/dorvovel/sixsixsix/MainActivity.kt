/*
 * Shows a quiz question and three answers from the launching intent, searches the question on
 * Baidu in a WebView, and sends the task to the background when an answer is picked or seven
 * seconds after launch. onCreate fills the views, then starts the suggestion search through
 * Single.baidu and the timer job, then wires the buttons. The radio listener writes the pick into
 * Single.choiceNum and Single.hasChoice, and onStart resets the pick each time the screen returns.
 */
package cn.dorvovel.sixsixsix

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

class MainActivity : AppCompatActivity() {

    //定时返回
    private var job: Job?=null

    /**
     * Every search URL is built by passing the query text to place on this template.
     */
    private val URL="https://www.baidu.com/s?wd=PLACHOLDER"

    private var title:String?=""
    var answer1=""
    var answer2=""
    var answer3=""

    /**
     * Decides whether webBack searches the question alone or the question with the three answers;
     * hasAnswer and noAnswer switch it.
     */
    private var searchWithAnswer=true

    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)

        job?.cancel()

        title=intent.getStringExtra("title")
        val query=title
        // A missing or empty title shows placeholder labels and plain Baidu, and skips both the
        // suggestion and the timer.
        if (query!=null && query.isNotEmpty()) {
            // The !! throws if the intent has a title but lacks any of the answer extras.
            answer1=intent.getStringExtra("answer1")!!
            answer2=intent.getStringExtra("answer2")!!
            answer3=intent.getStringExtra("answer3")!!

            titleView.text=query

            radioAnswer1.text=answer1
            radioAnswer2.text=answer2
            radioAnswer3.text=answer3

            webView.loadUrl(URL.place(query))

            // The callback suggests the answer the result repeats most; strict < keeps the earlier
            // answer on ties, so counts 3, 5, 5 suggest answer2.
            Single.baidu(query){
                //加载完毕 根据结果提示答案
                var ans=answer1
                var maxRes=it.repeatCount(answer1)
                if (maxRes<it.repeatCount(answer2))
                {
                    maxRes=it.repeatCount(answer2)
                    ans=answer2
                }
                if (maxRes<it.repeatCount(answer3))
                {
                    ans=answer3
                }

                // The callback may run off the main thread, so the Toast is posted to UI.
                launch(UI) {
                    Toast.makeText(this@MainActivity, "建议的答案 : ${ans}", Toast.LENGTH_LONG).show()
                }
            }

            //7秒后自动返回
            job = launch(CommonPool) {
                // The wait runs off the main thread, then the code hops to UI because
                // moveTaskToBack must run there.
                delay(7000)
                launch(UI) {
                    backToApp()
                }
            }
        }
        else {
            titleView.text="题目"

            radioAnswer1.text="答案1"
            radioAnswer2.text="答案2"
            radioAnswer3.text="答案3"

            webView.loadUrl("http://www.baidu.com")
        }

        Single.hasChoice=false
        radioGroup.clearCheck()

        webView.settings.run {
            javaScriptEnabled = true
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            setLoadsImagesAutomatically(true)
            this.defaultTextEncodingName="utf-8"
        }


        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }

                return false
            }
        }


        webBack.setOnClickListener {
            title?.let {
                if (it.isNotEmpty()) {
                    // With searchWithAnswer set, the query is the title, a space, then the answers
                    // joined by commas, e.g. "Q A,B,C".
                    val q1 = if (searchWithAnswer) URL.place(title + " " + answer1 + "," + answer2 + "," + answer3) else URL.place(
                        title!!
                    )

                    webView.loadUrl(q1)
                }
            }
        }

        backApp.setOnClickListener {
            backToApp()
        }

        hasAnswer.setOnClickListener {
            searchWithAnswer=true

            title?.let{
                if (it.isNotEmpty()){
                    webView.loadUrl (URL.place(title + " " + answer1+","+answer2+","+answer3))
                }
            }
        }

        noAnswer.setOnClickListener {
            searchWithAnswer=false

            title?.let {
                webView.loadUrl(URL.place(title!!))
            }
        }


        radioGroup.setOnCheckedChangeListener { group, i ->
            println("setOnCheckedChangeListener $i")
            // The clearCheck below fires this listener again with -1, which this check ignores.
            if (i!=-1) {
                val choice=when(i){
                    R.id.radioAnswer1 ->{
                        0
                    }
                    R.id.radioAnswer2 ->{
                        1
                    }
                    R.id.radioAnswer3 ->{
                        2
                    }
                    else->-1
                }
                // Maps the checked button to index 0, 1 or 2; any other id gives -1 and nothing
                // further happens.
                Single.choiceNum=choice

                if (Single.choiceNum!=-1) {
                    println("setOnCheckedChangeListener:套装.... $i")
                    radioGroup.clearCheck()
                    Single.hasChoice=true

                    backToApp()

                    // Cancelling the timer keeps it from calling backToApp a second time after the
                    // pick.
                    job?.cancel()
                }
            }
        }
    }

    /**
     * Clears any earlier pick each time the activity becomes visible, so a stale hasChoice is not
     * reported again.
     */
    override fun onStart() {
        super.onStart()
        Single.hasChoice=false
        radioGroup.clearCheck()
    }


    override fun onDestroy() {
        super.onDestroy()

        // Stops a pending timer so it does not act on a destroyed activity.
        job?.cancel()

    }

    /**
     * Sends the whole task to the background rather than finishing, so this activity stays alive.
     */
    fun backToApp() {
        moveTaskToBack(true)
    }
}
