/*
 * Holds the restore-purchase VIP flag, read by fastjson from "userIsVip".
 */
package emmo.golite.app.entity.net.result

import com.alibaba.fastjson.annotation.JSONField

data class RestorePurchaseResult(
    @JSONField(name = "userIsVip") val userIsVip: String = "0"
) {
    /**
     * True only for exactly "1"; the default "0" or anything else is false.
     */
    fun isVip() = userIsVip=="1"
}
