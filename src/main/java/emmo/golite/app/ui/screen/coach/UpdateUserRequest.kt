/*
 * Sends the parameters to editUser and maps the reply onto ApiResponse: 200 gives Ok, 1103 and
 * 14033 log out locally and then give BizError, other codes give BizError, and exceptions give
 * OtherError.
 */
package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * 更新用户信息
 */
internal class UpdateUserRequest(private val params: JSONObject) {
    suspend operator fun invoke(): ApiResponse<EmptyResult> = try {
        val service = NetKits.create(GLService::class.java)
        val entity = service.editUser(params)
        when (entity.code) {
            200 -> if (entity.data == null)
                // If data is null, Ok holds a new EmptyResult, so callers never receive null data.
                ApiResponse.Ok(EmptyResult::class.java.newInstance(), entity.msg)
            else
                ApiResponse.Ok(entity.data, entity.msg)

            1103, 14033 -> {
                UserStore.localLogout()
                ApiResponse.BizError(entity.code, entity.msg)
            }

            else -> ApiResponse.BizError(entity.code, entity.msg)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so that it is not reported as a failed request.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            ApiResponse.OtherError(e.code(), e)
        } else {
            // Exceptions that are not HTTP errors have no status, so 0 is used; an HTTP 500 would
            // give 500 instead.
            ApiResponse.OtherError(0, e)
        }
    }

}
