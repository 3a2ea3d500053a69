/*
 * Payment order response whose orderInfo and outTradeNo keys are mapped by fastjson; outTradeNo
 * defaults to empty.
 */
package emmo.golite.app.entity.net.result

import com.alibaba.fastjson.annotation.JSONField

import emmo.golite.app.utils.third.WxPayInfoEntity

data class WxPayResult(
    @JSONField(name = "orderInfo")
    val orderInfo: WxPayInfoEntity? = null,
    @JSONField(name = "outTradeNo")
    val outTradeNo: String = "",
)
