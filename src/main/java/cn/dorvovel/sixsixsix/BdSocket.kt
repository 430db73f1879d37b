/*
 * Fetches a configuration over HTTP, turns it into a WsBean, then keeps a WebSocket open and
 * converts each JSON message into a Result. update() must succeed before anything else works,
 * because send and wsocket return early while mWsBean is null. send(pkg) records the chosen
 * package in historyPkg and sends its mapped message. On its first call it also starts a coroutine
 * that reopens the socket whenever mWebSocket is null. The listener callbacks clear mWebSocket on
 * failure or close to trigger that reopen, and they store parsed messages in mResult for
 * getResult().
 */
package cn.dorvovel.sixsixsix

import cn.dorvovel.sixsixsix.bean.Action
import cn.dorvovel.sixsixsix.bean.Answer
import cn.dorvovel.sixsixsix.bean.Result
import cn.dorvovel.sixsixsix.bean.WsBean

import com.alibaba.fastjson.JSONObject

import java.io.IOException

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object BdSocket {

    /**
     * Set by wsocket and cleared by the listener on failure, closing or close; null is the signal
     * for the reconnect loop to open a new socket.
     */
    var mWebSocket: WebSocket? = null

    var mWsBean: WsBean? = null

    var mResult: Result? = null

    /**
     * The last package accepted by send; wsocket uses it to choose the message to send on open.
     */
    var historyPkg: String = ""

    var msg = ""

    /**
     * Ensures the reconnect coroutine is launched at most once per process.
     */
    private var isRun = false

    /**
     * Runs asynchronously and parses the body on an OkHttp callback thread; every error, including
     * a null body or a malformed config, is swallowed, so mWsBean keeps its previous value.
     */
    fun update(){
        val client = Single.mClient
        val request = Request.Builder().url(Host.wsUrl).build()

        try {

            client.newCall(request).enqueue(object : Callback{
                override fun onResponse(call: Call?, response: Response?) {

                    try {
                        toWsBean(response!!.body()!!.string())
                    } catch (e: Exception) {
                    }

                }

                override fun onFailure(call: Call?, e: IOException?) {

                }

            })
        } catch (e: Exception) {
        }

    }

    fun getResult():Result?{
        return mResult
    }

    fun send(pkg:String){

        val bean = mWsBean ?: return

        // A package with no map entry returns here, before historyPkg changes, so the previous
        // package stays in effect.
        msg = bean.map.get(pkg) ?: return

        println(msg)

        // Sends only on a package change, and only over a socket that already exists; if
        // mWebSocket is null, the next socket's onOpen sends msg instead.
        if (historyPkg != pkg){
            mWebSocket?.send(msg)
        }
        historyPkg = pkg

        if (!isRun){
            isRun = true
            launch(CommonPool) {

                // reconnect the socket once per second whenever it has dropped
                for (i in 0..0x7FFFFFFE){

                    // The delay comes before the check, so the first connection attempt starts one
                    // second after the first send.
                    delay(1000)

                    try {
                        if (mWebSocket == null){
                            wsocket()
                        }

                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }



            }
        }



    }

    /**
     * Feeds each step's findElement output into the next step; with no steps, json is returned
     * unchanged.
     */
    private fun findTarget(json:String, steps: Array<Action>): String {

        var tar = json

        steps.forEach {
            tar = tar.findElement(it)
        }

        return tar

    }

    internal fun toResult(jsonStr:String, bean: Answer):Result{
        val json = jsonStr.getToJson()

        val option0 = findTarget(json, bean.options.first)
        val option1 = findTarget(json, bean.options.second)
        val option2 = findTarget(json, bean.options.third)

        val options= arrayOf<String>(option0,option1, option2)

        // Any value of by other than "index" uses the answer steps; toWsBean fills those only when
        // by is "answer", so another value leaves them empty and ans becomes the whole json.
        var ans = if (bean.by == "index"){
            val index = findTarget(json, bean.index)
            // An empty index selects option 0, and index "2" selects option2. A non-numeric index
            // or one outside 0..2 throws, and onMessage catches it, leaving mResult unchanged.
            options[if (index.isEmpty()) 0 else index.toInt()]
        } else {
            findTarget(json, bean.answer)
        }

        val ts = findTarget(json, bean.timestamp).getTimestamp()

        return Result(true,bean.from,ans,ts,options)
    }

    /**
     * mWsBean is assigned only as the last step, so a missing key or a failed cast throws before
     * it and the old config survives.
     */
    internal fun toWsBean(jsonStr:String){

        val json = jsonStr.getJson()

        val url = json.getString("url")
        val by = json.getString("by")
        val from = json.getString("from")
        val mapArr = json.getJSONArray("map")

        val map = hashMapOf<String, String>()

        mapArr.forEach {

            val m = it as JSONObject
            val k = m.getString("key")
            val v = m.getString("value")

            // For duplicate keys, the later entry overwrites the earlier one.
            map.put(k,v)
        }

        val answerList = arrayListOf<Action>()
        val indexList = arrayListOf<Action>()

        if (by == "answer"){
            val answerJsonArr = json.getJSONArray("answer")
            answerJsonArr.forEach {
                val a = it as JSONObject
                val act = a.getString("action")
                val ke = a.getString("key")
                val idx = a.getInteger("index")
                val base = a.getBoolean("base64")
                // A missing index defaults to 0 and a missing base64 flag to false; the same
                // defaults apply to every step list below.
                answerList.add(Action(act,ke,idx ?: 0,base ?: false))

            }
        } else {
            val indexJsonArr = json.getJSONArray("index")
            indexJsonArr.forEach {
                val a = it as JSONObject
                val act = a.getString("action")
                val ke = a.getString("key")
                val idx = a.getInteger("index")
                val base = a.getBoolean("base64")
                indexList.add(Action(act,ke,idx ?: 0,base ?: false))

            }

        }

        //time
        val tsList = arrayListOf<Action>()
        val tsJsonArr = json.getJSONArray("timestamp")
        tsJsonArr.forEach {
            val a = it as JSONObject
            val act = a.getString("action")
            val ke = a.getString("key")
            val idx = a.getInteger("index")
            val base = a.getBoolean("base64")
            tsList.add(Action(act,ke,idx ?: 0,base ?: false))

        }


        val option0List = arrayListOf<Action>()
        val option0JsonArr = json.getJSONArray("option0")
        option0JsonArr.forEach {
            val a = it as JSONObject
            val act = a.getString("action")
            val ke = a.getString("key")
            val idx = a.getInteger("index")
            val base = a.getBoolean("base64")
            option0List.add(Action(act,ke,idx ?: 0,base ?: false))
        }


        val option1List = arrayListOf<Action>()
        val option1JsonArr = json.getJSONArray("option1")
        option1JsonArr.forEach {
            val a = it as JSONObject
            val act = a.getString("action")
            val ke = a.getString("key")
            val idx = a.getInteger("index")
            val base = a.getBoolean("base64")
            option1List.add(Action(act,ke,idx ?: 0,base ?: false))

        }


        val option2List = arrayListOf<Action>()
        val option2JsonArr = json.getJSONArray("option2")
        option2JsonArr.forEach {
            val a = it as JSONObject
            val act = a.getString("action")
            val ke = a.getString("key")
            val idx = a.getInteger("index")
            val base = a.getBoolean("base64")
            option2List.add(Action(act,ke,idx ?: 0,base ?: false))

        }

        val options = Triple(option0List.toTypedArray(),option1List.toTypedArray(), option2List.toTypedArray())
        val answer = Answer(by, from, answerList.toTypedArray(), tsList.toTypedArray(), indexList.toTypedArray(), options)
        mWsBean = WsBean(url, answer, map)

    }

    internal fun wsocket(){


        val bean = mWsBean ?: return

        // No socket is opened until send has stored a package that has an entry in the map.
        msg = bean.map[historyPkg] ?: return

        val client = Single.mClient
        val request = Request.Builder().url(bean.url).build()

        // mWebSocket is assigned at once, before the connection opens, so the reconnect loop does
        // not start a second socket while this one connects.
        mWebSocket = client.newWebSocket(request, object : WebSocketListener(){
            override fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
                println("wsocketonFailure : ${response?.body()?.string()}")

                webSocket?.cancel()
                mWebSocket = null

            }

            override fun onMessage(webSocket: WebSocket?, text: String?) {

                println("wsocketonMessage : $text")

                // Checks the bean captured when the socket opened, while b below reads the current
                // config, so a refreshed config can supply the answer steps.
                if (bean.map[historyPkg] == null) return;

                val jsonStr = text ?: return

                val b = mWsBean ?: return
                try {

                    // This is a rough filter; any text that fails to parse is dropped by the
                    // catch.
                    if (jsonStr.contains("{") && jsonStr.contains("}")){
                        mResult = toResult(jsonStr, b.answer)
                    }

                } catch (e: Exception) {

                }

            }

            override fun onOpen(webSocket: WebSocket?, response: Response?) {
                println("wsocketonOpen : ${response?.body()?.string()}")

                // Sends whatever msg holds at open time, which may differ from the message current
                // when wsocket ran if send changed it meanwhile.
                webSocket?.send(msg)

            }

            override fun onClosing(webSocket: WebSocket?, code: Int, reason: String?) {

                println("wsocketonClosing : $reason")

                // Clearing the field lets the loop reconnect within about a second.
                mWebSocket = null

            }

            override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
                println("onClosed : $reason")

                mWebSocket = null

            }
        })
    }
}
