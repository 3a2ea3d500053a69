/*
 * Fastjson-mapped result holding a nested OrderInfoJson, a trade number and an order-info string.
 */
package emmo.golite.app.entity.net.result

import com.alibaba.fastjson.annotation.JSONField

data class AliPayResult(
    @JSONField(name = "orderInfoJson")
    val orderInfoJson: OrderInfoJson? = null,
    @JSONField(name = "outTradeNo")
    val outTradeNo: String = "",
    @JSONField(name = "orderInfo")
    val orderInfo: String = ""
)
