/*
 * Holds the "isVip" flag string; vipStatus is true only when it equals "1".
 */
package emmo.golite.app.entity.net.result

import com.alibaba.fastjson.annotation.JSONField

data class WxQueryResult(
    @JSONField(name = "isVip") val isVip: String = "0"
) {
    val vipStatus: Boolean get() = isVip=="1"
}
