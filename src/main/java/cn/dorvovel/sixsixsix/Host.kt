package cn.dorvovel.sixsixsix

class Host {
    companion object {

        // The system property sixsixsix.host points the app at another server, such as the stand-in.
        private val host get() = System.getProperty("sixsixsix.host", "203.0.113.10:3001")

        val liveListUrl get() = "http://${host}/live-list"
        val answerUrl get() = "http://${host}/answer"
        val wsUrl get() = "http://${host}/ws"
        val updateUrl get() = "http://${host}/update"
        val activeUrl get() = "http://${host}/active"
        // The search page that Single.baidu fetches; PLACHOLDER stands for the query.
        val searchUrl get() = System.getProperty("sixsixsix.search", "https://www.baidu.com/s?wd=PLACHOLDER")
    }
}
