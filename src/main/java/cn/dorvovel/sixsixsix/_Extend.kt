/*
 * Helpers that cut JSON out of raw strings, pick children from it, fill a placeholder template,
 * count regex matches and format an embedded epoch timestamp as HH:mm, plus coroutine timers.
 * findElement parses through getJson, and getFormat2Time chains getTimestamp, Calendar and
 * getFormat2.
 */
package cn.dorvovel.sixsixsix

import cn.dorvovel.sixsixsix.bean.Action

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

//占位符
val PLACHOLDER: String = "PLACHOLDER"

/**
 * Splits on a regex, trims each piece and drops empties, so " a , ,b" split on "," gives
 * ["a","b"].
 */
fun String.splitNoNull(regex: String) = regex.toRegex().split(this).map { it.trim() }.filter { !it.isEmpty() }.toTypedArray()

//统计容出现次数
fun String.repeatCount(keyword: String): Int {
    var count = 0
    val m = Pattern.compile(keyword).matcher(this)
    while (m.find()) {
        count++
    }
    return count
}

/**
 * An empty value yields an empty string, not the template with the placeholder left in.
 */
fun String.place(value: String) = if (value.isEmpty()) "" else this.replace(PLACHOLDER, value)

fun setTimeout(time: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, block: () -> Unit) = launch(CommonPool) {
    delay(time, unit)
    launch(UI) {
        block()
    }
}

/**
 * Repeats up to Int.MAX_VALUE times, and unlike setTimeout it runs block on the pool thread, not
 * UI.
 */
fun setInterval(time: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, block: () -> Unit) = launch(CommonPool) {
    for (it in 0 until Int.MAX_VALUE) {
        delay(time, unit)
        block()
    }
}

//从json中获取子元素
fun String.findElement(action: Action): String {
    val json = this.getJson()
    return when (action.action) {
        "object" -> json.getJSONObject(action.key).toString()
        "string" -> json.getString(action.key)
        "array" -> json.getJSONArray(action.key).get(action.index).toString()
        else -> ""
    }
}

//取得弹幕的json
fun String.getToJson(): String {
    val start = this.indexOf("{")
    val end = this.lastIndexOf("}")
    return this.substring(start, end + 1)
}

//取得JsonObject
fun String.getJson(): JSONObject = JSON.parseObject(this)


//在一个字符串中取得时间戳
fun String.getTimestamp(): String {
    // At each position thirteen digits are tried first, and a 10-digit seconds value gets "000"
    // appended, so "1500000000" becomes "1500000000000".
    val p = Pattern.compile("[\\d]{13}|[\\d]{10}")
    val m = p.matcher(this)
    var tmp = if (m.find()) m.group() else ""
    if (tmp.isEmpty()) return ""
    else if (tmp.length == 10)
        tmp += "000"
    return tmp
}

//使得时间格式长度为2
fun String.getFormat2() = if (this.length == 1) "0$this" else this

fun String.getFormat2Time(): String {
    val cal = Calendar.getInstance()
    // An empty result from getTimestamp makes toLong throw NumberFormatException, and hour and
    // minute follow the default time zone.
    cal.timeInMillis = this.getTimestamp().toLong()
    val hour = cal.get(Calendar.HOUR_OF_DAY).toString()
    val minute = cal.get(Calendar.MINUTE).toString()
    return "${hour.getFormat2()}:${minute.getFormat2()}"
}
