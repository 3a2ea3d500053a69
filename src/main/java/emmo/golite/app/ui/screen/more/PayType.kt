/*
 * Lists the two payment methods a payment choice can take.
 */
package emmo.golite.app.ui.screen.more

internal enum class PayType {
    ALIPAY,
    WECHAT
}
