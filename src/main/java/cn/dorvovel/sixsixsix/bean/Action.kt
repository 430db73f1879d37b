package cn.dorvovel.sixsixsix.bean

/**
 * Only key is required; action defaults to STRING and index to 0.
 */
data class Action(
    val action: String = STRING,
    val key: String,
    val index: Int = 0
) {
    companion object {
        const val OBJECT = "object"
        const val ARRAY = "array"
        const val STRING = "string"
    }
}
