/*
 * Maps a result whose VIP flag arrives as a string.
 */
package emmo.golite.app.entity.net.result

import com.alibaba.fastjson.annotation.JSONField

data class AliQueryResult(
    @JSONField(name = "isVip")
    val isVip: String = "0"
){
    /**
     * True only for exactly "1"; the default "0" or any other value gives false.
     */
    fun getVipStatus() = isVip == "1"
}
