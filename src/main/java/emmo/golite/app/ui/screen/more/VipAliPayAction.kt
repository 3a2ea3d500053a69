/*
 * Places an Alipay order for one product on the server and, when the order comes back, hands its
 * order string to AliPayHelper and reacts to the payment outcome. The invoke call turns loading
 * on, makes one request mapped into an ApiResponse, turns loading off, then branches on the
 * response kind. On success it writes the trade number and pay type into shared Compose state,
 * where a later order query can read them, and opens the pay-result sheet. Payment success goes to
 * refreshUserAndFinish; an error or cancellation closes the sheet and shows a toast.
 */
package emmo.golite.app.ui.screen.more

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.AliPayParams
import emmo.golite.app.entity.net.result.AliPayResult
import emmo.golite.app.entity.net.result.TProduct
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.utils.third.AliPayHelper
import emmo.golite.app.view.GlobalTopToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import retrofit2.HttpException

/** 支付宝支付的 action：下单请求，成功后拉起支付宝并监听支付结果。 */
internal class VipAliPayAction(
    private val context: Context,
    private val showLoading: MutableState<Boolean>,
    private val currentProduct: TProduct,
    private val currentOutTradeNo: MutableState<String>,
    private val currentPayType: MutableState<PayType>,
    private val showPayResultSheet: MutableState<Boolean>,
    private val refreshUserAndFinish: (Int, Boolean) -> Job,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showLoading.value = true
        val product = currentProduct

        val response =
            try {
                val api = NetKits.create(GLService::class.java)
                val baseResult = api.aliPay(AliPayParams(product.id))
                // Only code 200 counts as success; for 1103 or 14033 the local login is first
                // cleared through UserStore.localLogout, then the error message is passed on.
                if (baseResult.code != 200) {
                    if (baseResult.code == 1103 || baseResult.code == 14033) {
                        UserStore.localLogout()
                    }
                    ApiResponse.BizError(ret = baseResult.code, msg = baseResult.msg)
                } else {
                    // A missing data body is replaced by an empty AliPayResult, so the Ok branch
                    // can read its fields without null checks.
                    ApiResponse.Ok(data = baseResult.data ?: AliPayResult(), msg = baseResult.msg)
                }
            } catch (e: Exception) {
                // Retrofit's HttpException carries the HTTP status, for example 500; any other
                // failure, such as no connection, is recorded with code 0.
                val code = if (e is HttpException) e.code() else 0
                ApiResponse.OtherError(code = code, throwable = e)
            }

        showLoading.value = false

        when (response) {
            is ApiResponse.Ok -> {
                val orderInfo = response.data.orderInfo
                // These values are stored before the launch so VipPayQueryAction can later query
                // this trade by its number and pay type.
                currentOutTradeNo.value = response.data.outTradeNo
                currentPayType.value = PayType.ALIPAY
                showPayResultSheet.value = true

                // AliPayHelper needs an AppCompatActivity; if the context is not one, or the order
                // string is empty, no payment is launched.
                val activity = context as? AppCompatActivity
                if (activity != null && orderInfo.isNotEmpty()) {
                    AliPayHelper.pay(
                        activity = activity,
                        info = orderInfo,
                        listener =
                            object : AliPayHelper.AliPayListener {
                                override fun onSuccess() {
                                    refreshUserAndFinish(R.string.pay_success, true)
                                }

                                override fun onError(msg: String) {
                                    showPayResultSheet.value = false
                                    GlobalTopToast.showMessage(msg)
                                }

                                override fun onCancel() {
                                    showPayResultSheet.value = false
                                    GlobalTopToast.showMessage(context.getString(R.string.pay_cancel))
                                }
                            },
                    )
                }
            }
            is ApiResponse.BizError -> GlobalTopToast.showMessage(response.msg ?: "")
            is ApiResponse.OtherError -> {
                GlobalTopToast.showMessage(context.getString(R.string.network_error_tips))
            }
        }
    }
}
