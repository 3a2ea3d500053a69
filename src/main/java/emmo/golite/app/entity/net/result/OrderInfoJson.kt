/*
 * Maps snake_case JSON keys such as app_id and notify_url onto camelCase string properties through
 * fastjson's JSONField names. Every field defaults to an empty string, so an instance can be built
 * with no arguments and any key missing from the JSON stays empty.
 */
package emmo.golite.app.entity.net.result

import com.alibaba.fastjson.annotation.JSONField

data class OrderInfoJson(
    @JSONField(name = "app_id") val appId: String = "",
    @JSONField(name = "biz_content") val bizContent: String = "",
    @JSONField(name = "charset") val charset: String = "",
    @JSONField(name = "format") val format: String = "",
    @JSONField(name = "method") val method: String = "",
    @JSONField(name = "notify_url") val notifyUrl: String = "",
    @JSONField(name = "sign") val sign: String = "",
    @JSONField(name = "sign_type") val signType: String = "",
    @JSONField(name = "timestamp") val timestamp: String = "",
    @JSONField(name = "version") val version: String = ""
)
