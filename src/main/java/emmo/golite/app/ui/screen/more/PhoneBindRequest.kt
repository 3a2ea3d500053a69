/*
 * Runs the send-code call inside viewModel.apiRequest and turns the reply into an ApiResponse. It
 * then clears the loading flag. When apiRequest gives back a non-null value, it sets the countdown
 * to 60 and launches runPhoneBindCountdown on the given scope.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.runtime.MutableState
import emmo.golite.app.entity.net.params.SendPhoneParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import emmo.golite.app.viewmodel.MoreViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * 请求发送手机验证码。
 *
 * - code 200 → 发送成功，返回 EmptyResult
 * - code 1103/14033 → 执行本地登出，返回 BizError
 * - 其他错误码 → 返回 BizError
 * - 请求异常 → 返回 OtherError（HttpException 时带 HTTP 状态码，否则为 0）
 */
internal suspend fun phoneBindRequest(
    viewModel: MoreViewModel,
    scope: CoroutineScope,
    phone: String,
    countdown: MutableState<Int>,
) {
    val sendResult = viewModel.apiRequest {
        try {
            val service = NetKits.create(GLService::class.java)
            // data 可能为 null（服务端只返回 code+msg 无 data 字段），此时用 EmptyResult 的新实例
            val result = service.sendPhone(SendPhoneParams(phone))
            when (result.code) {
                200 -> {
                    // newInstance creates the object through reflection and needs EmptyResult to
                    // have an accessible no-argument constructor.
                    ApiResponse.Ok(result.data ?: EmptyResult::class.java.newInstance(), result.msg)
                }
                // 清除本地会话
                1103, 14033 -> {
                    UserStore.localLogout()
                    ApiResponse.BizError(result.code, result.msg)
                }
                else -> {
                    ApiResponse.BizError(result.code, result.msg)
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that coroutine cancellation still propagates instead of
            // being reported as an OtherError.
            if (e is CancellationException) throw e
            if (e is HttpException) {
                ApiResponse.OtherError(e.code(), e)
            } else {
                ApiResponse.OtherError(0, e)
            }
        }
    }
    // Runs on every path where apiRequest returns, whatever the outcome was.
    viewModel.isShowLoading = false
    // 发送成功时开始 60 秒倒计时
    if (sendResult != null) {
        countdown.value = 60
        // The timer is launched in the caller's scope, so phoneBindRequest returns right away
        // while the countdown keeps ticking.
        scope.launch { runPhoneBindCountdown(countdown) }
    }
}
