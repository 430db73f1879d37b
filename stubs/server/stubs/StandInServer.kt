/*
 * Stand-in for the app's server and for the search page, which can't be had here: a small
 * replacement on okhttp's MockWebServer. It serves what a data folder holds (stubs/data, or the
 * folder that the system property stubs.data names); "{host}" in a file becomes its own address.
 * The activation address always refuses.
 */
package stubs

import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInServer(private val data: File = File(System.getProperty("stubs.data", "stubs/data"))) : Dispatcher() {

    private val server = MockWebServer()

    // A client sends a platform's value from ws.json's map and gets the lines of live/<value>.txt
    private val live = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            read("live/$text.txt")?.lines()?.filter { it.isNotBlank() }?.forEach { webSocket.send(it) }
        }
    }

    val host: String

    init {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(this)
        server.start()
        host = "${server.hostName}:${server.port}"
    }

    private fun read(name: String) = File(data, name).takeIf { it.isFile }?.readText()?.replace("{host}", host)

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val body = when (url.encodedPath()) {
            "/live-list", "/update", "/ws" -> read(url.encodedPath().substring(1) + ".json")
            "/answer" -> read("answer/${url.queryParameter("pkg")}.json")
            "/active" -> "激活码无效"
            "/s" -> search(url.queryParameter("wd").orEmpty())
            "/live" -> return MockResponse().withWebSocketUpgrade(live)
            else -> null
        }
        return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
    }

    // The entries of search.txt, one a line, that hold any word of the query
    private fun search(query: String): String {
        val words = query.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        return read("search.txt").orEmpty().lines().filter { line -> words.any { line.contains(it) } }.joinToString("\n")
    }

}

/** The stand-in, started once, with the app's settings pointed at it. */
val standIn: StandInServer by lazy {
    StandInServer().also {
        System.setProperty("sixsixsix.host", it.host)
        System.setProperty("sixsixsix.search", "http://${it.host}/s?wd=PLACHOLDER")
    }
}
