/*
 * Holds a trade number and an order number, both empty by default, and does not extend BaseParams.
 */
package emmo.golite.app.entity.net.params

class WxQueryParams(
    val tradeNo:String = "",
    val orderNo:String = ""
)
