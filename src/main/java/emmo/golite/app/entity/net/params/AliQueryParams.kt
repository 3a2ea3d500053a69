/*
 * Holds two order identifiers, both empty by default, with no userId because it does not extend
 * BaseParams.
 */
package emmo.golite.app.entity.net.params

class AliQueryParams(
    val tradeNo: String = "", //交易流水号
    val orderNo: String = ""  //商户订单号
)
