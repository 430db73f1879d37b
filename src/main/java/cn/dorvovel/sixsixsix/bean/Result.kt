/*
 * Carries one lookup outcome: a success flag, a source, answer text, a timestamp and optional
 * options. answer is a var so that AnswerList can rewrite its text in place.
 */
package cn.dorvovel.sixsixsix.bean

import java.util.Arrays

/**
 * A failure can be built from isSuccess alone, and options stays null then.
 */
data class Result(
    val isSuccess: Boolean,
    val from: String = "",
    var answer: String = "",
    val timestamp: String = "",
    val options: Array<String>? = null
) {
    // Options are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Result

        if (isSuccess != other.isSuccess) return false
        if (from != other.from) return false
        if (answer != other.answer) return false
        if (timestamp != other.timestamp) return false
        // Arrays.equals treats two null options as equal, and null against a non-null array as
        // unequal.
        if (!Arrays.equals(options, other.options)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isSuccess.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + timestamp.hashCode()
        // Null options contribute 0, so that the hash agrees with the null-aware equality above.
        result = 31 * result + (options?.contentHashCode() ?: 0)
        return result
    }
}
