/*
 * Checks a proposed room name against the server's sensitive-word service and returns whether the
 * name may be used. When it may not, it shows a top toast.
 */
package emmo.golite.app.network

import emmo.golite.app.R
import emmo.golite.app.entity.net.params.SensitiveWordCheckParams
import emmo.golite.app.entity.net.result.SensitiveWordCheckResult
import emmo.golite.app.expand.loadStringRes
import emmo.golite.app.utils.UserStore
import emmo.golite.app.view.GlobalTopToast

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive

import retrofit2.HttpException

/** 带名称的请求前置：敏感词检查与错误提示 */
object RoomNameCheck {

    suspend fun allows(name: String): Boolean {
        // Any exception becomes OtherError, including a cancellation thrown from inside the
        // suspended call. An HTTP failure keeps its status code, and every other error uses 0.
        val result: ApiResponse<SensitiveWordCheckResult> = try {
            val entity = NetKits.create(GLService::class.java).checkSensitiveWord(SensitiveWordCheckParams(name))
            when (entity.code) {
                200 -> ApiResponse.Ok(
                    entity.data ?: SensitiveWordCheckResult::class.java.newInstance(),
                    entity.msg
                )
                // 登录失效时本地登出
                1103, 14033 -> {
                    UserStore.localLogout()
                    ApiResponse.BizError(entity.code, entity.msg)
                }
                else -> ApiResponse.BizError(entity.code, entity.msg)
            }
        } catch (e: Exception) {
            if (e is HttpException) {
                ApiResponse.OtherError(e.code(), e)
            } else {
                ApiResponse.OtherError(0, e)
            }
        }
        // Rethrows a cancellation that the catch above absorbed, so a cancelled caller gets no
        // toast and no result.
        coroutineContext.ensureActive()
        val exist = when (result) {
            is ApiResponse.Ok -> result.data?.exist
            else -> null
        }
        // Only a successful reply whose exist is false passes. A business error, a network error
        // or a null flag all fall through to the check-failed message.
        if (exist == false) {
            return true
        }
        val msgResId = if (exist == true) {
            R.string.ai_coach_room_name_sensitive
        } else {
            R.string.ai_coach_room_name_check_failed
        }
        GlobalTopToast.showMessage(loadStringRes(msgResId))
        return false
    }
}
