/*
 * Holds by and from strings alongside Action arrays for the answer, the timestamp, the index and a
 * Triple of three option arrays, with equality and hashing written by hand so that the top-level
 * arrays count by content.
 */
package cn.dorvovel.sixsixsix.bean

data class Answer(
    val by: String,
    val from: String,
    val answer: Array<Action>,
    val timestamp: Array<Action>,
    val index: Array<Action>,
    val options: Triple<Array<Action>, Array<Action>, Array<Action>>
) {
    // Arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Answer

        if (by != other.by) return false
        if (from != other.from) return false
        if (!answer.contentEquals(other.answer)) return false
        if (!timestamp.contentEquals(other.timestamp)) return false
        if (!index.contentEquals(other.index)) return false
        // Triple compares its members with their own equals, and arrays compare by identity, so
        // two Answers whose option arrays hold equal contents in distinct instances are unequal.
        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        var result = by.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + answer.contentHashCode()
        result = 31 * result + timestamp.contentHashCode()
        result = 31 * result + index.contentHashCode()
        // The Triple's hash uses each array's identity hash, which keeps it consistent with the
        // options comparison above.
        result = 31 * result + options.hashCode()
        return result
    }
}
