/*
 * Sends the entered redeem code to the server and acts on the verdict. Success hands over to
 * refreshUserAndFinish with the redeem-success message and false as the pay flag. A business error
 * shows the server message, and a thrown exception shows the network error text. Unlike the pay
 * actions, it does not touch the loading state.
 */
package emmo.golite.app.ui.screen.more

import android.content.Context
import emmo.golite.app.R
import emmo.golite.app.entity.net.params.ConversionCodeParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import retrofit2.HttpException

/** 兑换码的 action：校验兑换码并按结果分发。 */
internal class VipRedeemCodeAction(
    private val refreshUserAndFinish: (Int, Boolean) -> Job,
    private val context: Context,
    private val code: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val response =
            try {
                val api = NetKits.create(GLService::class.java)
                val baseResult = api.verifyConversionCode(ConversionCodeParams(code))
                // Code 200 means accepted; 1103 or 14033 first clear the local login through
                // UserStore.localLogout.
                if (baseResult.code != 200) {
                    if (baseResult.code == 1103 || baseResult.code == 14033) {
                        UserStore.localLogout()
                    }
                    ApiResponse.BizError(ret = baseResult.code, msg = baseResult.msg)
                } else {
                    ApiResponse.Ok(data = baseResult.data ?: EmptyResult(), msg = baseResult.msg)
                }
            } catch (e: Exception) {
                // This local code holds the HTTP status, or 0 for non-HTTP failures, and hides the
                // redeem code property inside the catch block.
                val code = if (e is HttpException) e.code() else 0
                ApiResponse.OtherError(code = code, throwable = e)
            }

        // A null business message falls back to the redeem-failed string rather than to an empty
        // text.
        when (response) {
            is ApiResponse.Ok -> refreshUserAndFinish(R.string.vip_redeem_success, false)
            is ApiResponse.BizError ->
                GlobalTopToast.showMessage(
                    response.msg ?: context.getString(R.string.vip_redeem_failed),
                )
            is ApiResponse.OtherError -> {
                GlobalTopToast.showMessage(context.getString(R.string.network_error_tips))
            }
        }
    }
}
