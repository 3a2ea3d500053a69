/*
 * Sends a clock-in for one user in a PK room through GLService and reduces the reply to an
 * ApiResponse. Body code 200 yields Ok, codes 1103 and 14033 trigger a local logout and then
 * BizError, and other codes yield BizError. Exceptions become OtherError, apart from cancellation.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.PushClockInParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun pushClockInResponse(userId: String, pkRoomId: String): ApiResponse<EmptyResult> {
    return try {
        val service = NetKits.create(GLService::class.java)
        val req = service.pushClockIn(PushClockInParams(userId, pkRoomId))
        when (req.code) {
            200 -> {
                if (null == req.data) {
                    ApiResponse.Ok(EmptyResult::class.java.newInstance(), req.msg)
                } else {
                    ApiResponse.Ok(req.data, req.msg)
                }
            }

            // these codes also log the user out locally
            1103, 14033 -> {
                UserStore.localLogout()
                ApiResponse.BizError(req.code, req.msg)
            }

            else -> ApiResponse.BizError(req.code, req.msg)
        }
    } catch (e: Exception) {
        // Rethrowing cancellation lets the coroutine stop normally instead of reporting the
        // cancellation as an OtherError.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            // HttpException carries the HTTP status of a failed response, which is kept apart from
            // the body code checked above.
            ApiResponse.OtherError(e.code(), e)
        } else {
            // Code 0 marks a failure with no HTTP status, meaning any other thrown exception that
            // is not an HttpException.
            ApiResponse.OtherError(0, e)
        }
    }
}
