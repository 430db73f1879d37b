package cn.dorvovel.sixsixsix.bean

/**
 * Description: <Ws参数>
 */
data class WsBean(
    val url: String,
    val answer: Answer,
    val map: HashMap<String, String>
)
