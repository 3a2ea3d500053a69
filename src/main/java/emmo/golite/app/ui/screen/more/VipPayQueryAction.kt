/*
 * Asks the server whether the current order has been paid. It uses the pay type and the trade and
 * order numbers held in shared Compose state, which the pay actions fill in. The request goes to
 * the WeChat or the Alipay query endpoint according to currentPayType. The reply is mapped into an
 * ApiResponse the same way the pay actions map theirs. A VIP status in the result hands over to
 * refreshUserAndFinish with the pay-success message; every other outcome turns loading off and
 * shows a toast.
 */
package emmo.golite.app.ui.screen.more

import android.content.Context
import androidx.compose.runtime.MutableState
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.AliQueryParams
import emmo.golite.app.entity.net.params.WxQueryParams
import emmo.golite.app.entity.net.result.AliQueryResult
import emmo.golite.app.entity.net.result.WxQueryResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import retrofit2.HttpException

/** 查单的 action：按当前支付方式查询订单并按结果分发。 */
internal class VipPayQueryAction(
    private val refreshUserAndFinish: (Int, Boolean) -> Job,
    private val context: Context,
    private val showLoading: MutableState<Boolean>,
    private val currentPayType: MutableState<PayType>,
    private val currentOutTradeNo: MutableState<String>,
    private val currentOrderNo: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showLoading.value = true
        // The pay type is read once, so the request and its parameters follow the same type even
        // if the state changes while the call is suspended.
        val type = currentPayType.value
        val response =
            try {
                val api = NetKits.create(GLService::class.java)
                when (type) {
                    PayType.WECHAT -> {
                        val result =
                            api.wxQuery(
                                WxQueryParams(
                                    currentOutTradeNo.value,
                                    currentOrderNo.value,
                                ),
                            )
                        // Code 200 is success; 1103 or 14033 also clear the local login via
                        // UserStore.localLogout; a null data body becomes an empty result object.
                        if (result.code != 200) {
                            if (result.code == 1103 || result.code == 14033) {
                                UserStore.localLogout()
                            }
                            ApiResponse.BizError(ret = result.code, msg = result.msg)
                        } else {
                            ApiResponse.Ok(
                                data = result.data ?: WxQueryResult(),
                                msg = result.msg,
                            )
                        }
                    }
                    PayType.ALIPAY -> {
                        val result =
                            api.aliQuery(
                                AliQueryParams(
                                    currentOutTradeNo.value,
                                    currentOrderNo.value,
                                ),
                            )
                        if (result.code != 200) {
                            if (result.code == 1103 || result.code == 14033) {
                                UserStore.localLogout()
                            }
                            ApiResponse.BizError(ret = result.code, msg = result.msg)
                        } else {
                            ApiResponse.Ok(
                                data = result.data ?: AliQueryResult(),
                                msg = result.msg,
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // HTTP failures keep their status code; other exceptions get 0.
                val code = if (e is HttpException) e.code() else 0
                ApiResponse.OtherError(code = code, throwable = e)
            }

        when (response) {
            is ApiResponse.Ok -> {
                // The two result types expose VIP status differently: AliQueryResult through
                // getVipStatus() and WxQueryResult through the vipStatus property. Any other data
                // type is treated as not VIP.
                val isVip =
                    when (val data = response.data) {
                        is AliQueryResult -> data.getVipStatus()
                        is WxQueryResult -> data.vipStatus
                        else -> false
                    }
                // Loading is left on in this branch and the next step is handed to
                // refreshUserAndFinish; the remaining branches switch loading off themselves.
                if (isVip) {
                    refreshUserAndFinish(R.string.pay_success, true)
                } else {
                    showLoading.value = false
                    GlobalTopToast.showMessage(context.getString(R.string.pay_error))
                }
            }
            is ApiResponse.BizError -> {
                showLoading.value = false
                // A null server message shows an empty toast text.
                GlobalTopToast.showMessage(response.msg ?: "")
            }
            is ApiResponse.OtherError -> {
                showLoading.value = false
                GlobalTopToast.showMessage(context.getString(R.string.network_error_tips))
            }
        }
    }
}
