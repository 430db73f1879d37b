/*
 * JVM unit tests with no Android runtime. They cover the string extensions, BdSocket turning a
 * config into a WsBean and a socket message into a Result, and how AnswerList merges answers from
 * several sources into one display string.
 */
package cn.dorvovel.sixsixsix

import cn.dorvovel.sixsixsix.bean.Action
import cn.dorvovel.sixsixsix.bean.AnswerList
import cn.dorvovel.sixsixsix.bean.Result
import org.junit.Assert.assertEquals
import org.junit.Test

class ExtendTest {

    @Test
    fun placeAndRepeatCount() {
        assertEquals("s?wd=q a", "s?wd=PLACHOLDER".place("q a"))
        assertEquals("", "s?wd=PLACHOLDER".place(""))
        // Example: "aa" is counted twice in "aaaa", so matches do not overlap.
        assertEquals(2, "aaaa".repeatCount("aa"))
        assertEquals(3, "a.b".repeatCount("."))
    }

    @Test
    fun jsonHelpers() {
        // getToJson takes the JSON object out of a frame that has a numeric prefix and an array
        // around it.
        val json = "42[\"q\",{\"d\":{\"s\":\"x\"},\"a\":[\"o0\",\"o1\"]}]".getToJson()
        assertEquals("{\"d\":{\"s\":\"x\"},\"a\":[\"o0\",\"o1\"]}", json)
        assertEquals("x", json.findElement(Action(Action.OBJECT, "d")).findElement(Action(key = "s")))
        assertEquals("o1", json.findElement(Action(Action.ARRAY, "a", 1)))
        // An action that is not known yields "" instead of throwing.
        assertEquals("", json.findElement(Action("other", "a")))
    }

    @Test
    fun getTimestamp() {
        // A 13-digit millisecond value is kept, a 10-digit seconds value gets "000" appended, and
        // a shorter number gives "".
        assertEquals("1500000000123", "t=1500000000123".getTimestamp())
        assertEquals("1500000000000", "t:1500000000,".getTimestamp())
        assertEquals("", "t=15000".getTimestamp())
    }

    @Test
    fun socketMessageByIndex() {
        BdSocket.toWsBean("""{"url":"ws://h/live","by":"index","from":"ws","map":[{"key":"p","value":"v"}],
            "index":[{"action":"string","key":"i"}],"timestamp":[{"action":"string","key":"t"}],
            "option0":[{"action":"array","key":"o","index":0}],"option1":[{"action":"array","key":"o","index":1}],
            "option2":[{"action":"array","key":"o","index":2}]}""")
        val bean = BdSocket.mWsBean!!
        assertEquals("v", bean.map["p"])
        // Index 2 picks option2 "C", and the seconds timestamp comes back in milliseconds.
        val result = BdSocket.toResult("x{\"i\":2,\"t\":\"1500000000\",\"o\":[\"A\",\"B\",\"C\"]}", bean.answer)
        assertEquals(Result(true, "ws", "C", "1500000000000", arrayOf("A", "B", "C")), result)
    }

    @Test
    fun answerListMerging() {
        val list = AnswerList()
        assertEquals("答案分析中", list.string())
        // When the only answer is this still-thinking text, the list shows the "努力分析中" wait text.
        list.putAnswer(Result(true, "a", "啊呀，这题汪仔还在想"))
        assertEquals("努力分析中", list.string())
        list.putAnswer(Result(true, "b", "长城"))
        list.putAnswer(Result(true, "a", "故宫"))
        list.putAnswer(Result(true, "c", "长城"))
        // a's newer answer replaced its first one, and c's answer, which repeats b's, added no
        // line.
        assertEquals("b : 长城\na : 故宫", list.string())
        list.putAnswer(Result(true, "a", "长城"))
        // Once every source agrees, only the answer itself is shown.
        assertEquals("长城", list.string())
    }
}
