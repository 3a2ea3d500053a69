package emmo.golite.app.ui

import java.net.URLDecoder
import java.net.URLEncoder

fun encodeParam(value: String?) = value?.let {
     // URLEncoder writes spaces as '+'; they are sent as %20 instead.
     URLEncoder.encode(it, "UTF-8").replace("+", "%20")
} ?: ""

fun decodeParams(params: String?): String {
    try {
        return URLDecoder.decode(params ?: "", "UTF-8")!!
    } catch (e: IllegalArgumentException) {
        // 如果解码失败，返回原始值
        return params ?: ""
    }
}
