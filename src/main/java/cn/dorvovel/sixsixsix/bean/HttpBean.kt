/*
 * Groups a URL, header name/value pairs, a Query and an Answer, with hand-written equality so that
 * the headers array counts by content.
 */
package cn.dorvovel.sixsixsix.bean

data class HttpBean(
    val url: String,
    val headers: Array<Pair<String, String>>,
    val query: Query,
    val answer: Answer
) {
    // Headers are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HttpBean

        if (url != other.url) return false
        if (!headers.contentEquals(other.headers)) return false
        // Query uses generated equality, and Answer uses its own content-based equals.
        if (query != other.query) return false
        if (answer != other.answer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // Each Pair contributes its generated hash, which matches the contentEquals check on
        // headers.
        result = 31 * result + headers.contentHashCode()
        result = 31 * result + query.hashCode()
        result = 31 * result + answer.hashCode()
        return result
    }
}
