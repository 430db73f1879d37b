package cn.dorvovel.sixsixsix

class Host {
    companion object {

        private const val host = "203.0.113.10:3001"

        const val liveListUrl = "http://${host}/live-list"
        const val answerUrl = "http://${host}/answer"
        const val wsUrl = "http://${host}/ws"
        const val updateUrl = "http://${host}/update"
    }
}
