package cn.dorvovel.sixsixsix.bean

/**
 * Only key is required; action defaults to STRING, index to 0 and base64 to false.
 */
data class Action(
    val action: String = STRING,
    val key: String,
    val index: Int = 0,
    val base64: Boolean = false
) {
    companion object {
        const val OBJECT = "object"
        const val ARRAY = "array"
        const val STRING = "string"
    }
}
