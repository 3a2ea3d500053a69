/*
 * Places a WeChat Pay order for one product. When the server returns order details, it registers a
 * result callback with WxPlatformHelper and then starts the payment. The invoke call turns loading
 * on only for the request and maps the reply into an ApiResponse. It stores the trade number and
 * pay type in shared Compose state for a later order query. Payment success goes to
 * refreshUserAndFinish; an error or cancellation only shows a toast.
 */
package emmo.golite.app.ui.screen.more

import android.content.Context
import androidx.compose.runtime.MutableState
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.WxPayParams
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.entity.net.result.WxPayResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.third.WxPlatformHelper
import emmo.golite.app.view.GlobalTopToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import retrofit2.HttpException

/** 微信支付的 action：下单请求，成功后注册回调并拉起微信支付。 */
internal class VipWxPayAction(
    private val context: Context,
    private val showLoading: MutableState<Boolean>,
    private val currentProduct: TProduct,
    private val currentOutTradeNo: MutableState<String>,
    private val currentPayType: MutableState<PayType>,
    private val refreshUserAndFinish: (Int, Boolean) -> Job,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showLoading.value = true
        val product = currentProduct

        val response =
            try {
                val api = NetKits.create(GLService::class.java)
                val baseResult = api.wxPay(WxPayParams(product.id))
                // Only 200 is success; 1103 or 14033 clear the local login through
                // UserStore.localLogout before the error is returned.
                if (baseResult.code != 200) {
                    if (baseResult.code == 1103 || baseResult.code == 14033) {
                        UserStore.localLogout()
                    }
                    ApiResponse.BizError(ret = baseResult.code, msg = baseResult.msg)
                } else {
                    ApiResponse.Ok(data = baseResult.data ?: WxPayResult(), msg = baseResult.msg)
                }
            } catch (e: Exception) {
                // HTTP failures keep their status; other exceptions use 0.
                val code = if (e is HttpException) e.code() else 0
                ApiResponse.OtherError(code = code, throwable = e)
            }

        showLoading.value = false

        when (response) {
            is ApiResponse.Ok -> {
                val orderInfo = response.data.orderInfo
                currentOutTradeNo.value = response.data.outTradeNo
                // Setting WECHAT here makes VipPayQueryAction pick the WeChat query endpoint.
                currentPayType.value = PayType.WECHAT

                if (orderInfo != null) {
                    // The callback is registered before pay() so that it is in place when the
                    // payment result comes back; if orderInfo is null, neither step happens.
                    WxPlatformHelper.setWxPayCallback(
                        object : WxPlatformHelper.WxPayCallback {
                            override fun onSuccess() {
                                refreshUserAndFinish(R.string.pay_success, true)
                            }

                            // errCode is not shown; every error gives the same pay-error text.
                            override fun onError(errCode: Int) {
                                GlobalTopToast.showMessage(context.getString(R.string.pay_error))
                            }

                            override fun onCancel() {
                                GlobalTopToast.showMessage(context.getString(R.string.pay_cancel))
                            }
                        },
                    )
                    WxPlatformHelper.pay(orderInfo)
                }
            }
            is ApiResponse.BizError -> GlobalTopToast.showMessage(response.msg ?: "")
            is ApiResponse.OtherError -> {
                GlobalTopToast.showMessage(context.getString(R.string.network_error_tips))
            }
        }
    }
}
