/*
 * Keeps at most one Result per from source, with no two sharing the same answer text, and renders
 * them as display text. putAnswer mutates the incoming Result before deduplicating it, and a
 * source's newer answer moves to the end of the list.
 */
package cn.dorvovel.sixsixsix.bean

class AnswerList {
    private val mAnswers = ArrayList<Result>()

    fun putAnswer(answer: Result) {
        // This mutates the caller's Result, so the replacement text is what the duplicate check
        // below sees.
        if (answer.answer.contains("啊呀，这题汪仔还在想")) answer.answer = "努力分析中"
        // indexOfFirst gives -1 when this source has no stored answer.
        val index = mAnswers.indexOfFirst { it.from == answer.from }
        // Text already held from any source is dropped; the source's own older, other answer goes too.
        if (answer.answer in mAnswers.map { it.answer }) {
            if (index >= 0 && mAnswers[index].answer != answer.answer) mAnswers.removeAt(index)
            return
        }
        if (index < 0) {
            mAnswers.add(answer)
        } else {
            // Removing and then appending places the source's newest answer last in the string()
            // output.
            mAnswers.removeAt(index)
            mAnswers.add(answer)
        }
    }

    fun clear() = mAnswers.clear()

    /**
     * An empty list gives fixed pending text, and a single answer is shown without its source.
     * With answers A from x and B from y the result is "x : A\ny : B".
     */
    fun string() = if (mAnswers.isEmpty()) {
        "答案分析中"
    } else if (mAnswers.size == 1) {
        mAnswers[0].answer
    } else {
        var result = ""
        // Only the last entry omits the newline, so the text never ends with a line break.
        val endFlag = mAnswers.size - 1
        for (index in mAnswers.indices) {
            val answer = mAnswers[index]
            result += "${answer.from} : ${answer.answer}${if (index == endFlag) "" else "\n"}"
        }
        result
    }
}
