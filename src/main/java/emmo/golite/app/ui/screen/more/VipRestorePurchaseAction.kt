/*
 * Asks the server to restore earlier purchases and acts on the answer. A VIP result hands over to
 * refreshUserAndFinish with the restore-success message. A non-VIP result tells the user that no
 * purchase was found to restore. Errors show the server message or the network error text. It does
 * not change the loading state itself.
 */
package emmo.golite.app.ui.screen.more

import android.content.Context
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.RestorePurchaseResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import retrofit2.HttpException

/** 恢复购买的 action：网络请求 + 按结果分发。 */
internal class VipRestorePurchaseAction(
    private val refreshUserAndFinish: (Int, Boolean) -> Job,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val response =
            try {
                val api = NetKits.create(GLService::class.java)
                val baseResult = api.restorePurchase(BaseParams())
                // Code 200 is success; 1103 or 14033 also clear the local login via
                // UserStore.localLogout. A null body becomes an empty RestorePurchaseResult, whose
                // isVip() then decides the branch.
                if (baseResult.code != 200) {
                    if (baseResult.code == 1103 || baseResult.code == 14033) {
                        UserStore.localLogout()
                    }
                    ApiResponse.BizError(ret = baseResult.code, msg = baseResult.msg)
                } else {
                    ApiResponse.Ok(data = baseResult.data ?: RestorePurchaseResult(), msg = baseResult.msg)
                }
            } catch (e: Exception) {
                // HttpException keeps its status code; anything else maps to 0.
                val code = if (e is HttpException) e.code() else 0
                ApiResponse.OtherError(code = code, throwable = e)
            }

        when (response) {
            is ApiResponse.Ok -> {
                if (response.data.isVip()) {
                    // Passing false as the second argument marks this as a non-pay success, while
                    // the pay flows pass true.
                    refreshUserAndFinish(R.string.vip_restore_success, false)
                } else {
                    GlobalTopToast.showMessage(context.getString(R.string.vip_restore_no_purchase))
                }
            }
            is ApiResponse.BizError -> GlobalTopToast.showMessage(response.msg ?: "")
            is ApiResponse.OtherError -> {
                GlobalTopToast.showMessage(context.getString(R.string.network_error_tips))
            }
        }
    }
}
