/*
 * Holds the fields of a WeChat payment order. fastjson maps the JSON key "package" to mPackage
 * because package is a Kotlin keyword.
 */
package emmo.golite.app.utils.third

import com.alibaba.fastjson.annotation.JSONField

data class WxPayInfoEntity(
    var appid: String,
    var partnerid: String,
    var prepayid: String,
    @JSONField(name = "package") var mPackage: String,
    var noncestr: String,
    var timestamp: String,
    var sign: String
)
