/*
 * Calls editUser with the given parameters and maps the reply onto ApiResponse: 200 gives Ok, 1103
 * and 14033 log out locally and then give BizError, other codes give BizError, and exceptions give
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

internal class UpdateBirthdayRequest(private val params: JSONObject) {
    suspend operator fun invoke(): ApiResponse<EmptyResult> = try {
        val service = NetKits.create(GLService::class.java)
        val entity = service.editUser(params)
        when (entity.code) {
            200 -> if (entity.data == null)
                // A 200 reply with null data still gives Ok, with a new EmptyResult in place of
                // the data.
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
        // Rethrown so that coroutine cancellation is not reported as an error.
        if (e is CancellationException) throw e
        // An HTTP 500 gives OtherError(500, e), while other exceptions give code 0.
        if (e is HttpException) {
            ApiResponse.OtherError(e.code(), e)
        } else {
            ApiResponse.OtherError(0, e)
        }
    }

}
