/*
 * Holds a key, a timestamp and a platform as strings, compared by value.
 */
package cn.dorvovel.sixsixsix.bean

data class Query(
    val key: String,
    val timestamp: String,
    val platform: String
)
