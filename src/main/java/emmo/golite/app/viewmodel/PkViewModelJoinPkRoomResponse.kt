/*
 * Joins the PK room with the given id and reports the outcome as an ApiResponse of EmptyResult.
 * Body code 200 is Ok, the two session codes also trigger a local logout before BizError, and
 * other codes are BizError. Exceptions other than cancellation are returned as OtherError, not
 * thrown.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.JoinPkRoomParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun joinPkRoomResponse(pkRoomId: String): ApiResponse<EmptyResult> {
    return try {
        val glService = NetKits.create(GLService::class.java)
        val response =
            glService.joinPkRoom(JoinPkRoomParams(pkRoomId = pkRoomId))
        return when (response.code) {
            200 -> {
                 if (response.data == null) {
                     // newInstance is used so that Ok carries a non-null value even when the body
                     // has no data field.
                     ApiResponse.Ok(EmptyResult::class.java.newInstance(), response.msg)
                 } else {
                     ApiResponse.Ok(response.data, response.msg)
                 }
            }
            // Session no longer valid: sign the user out locally
            1103, 14033 -> {
                UserStore.localLogout()
                ApiResponse.BizError(response.code, response.msg)
            }
            else -> {
                ApiResponse.BizError(response.code, response.msg)
            }
        }
    } catch (throwable: Exception) {
        if (throwable is CancellationException) throw throwable
        return when (throwable) {
            is HttpException -> {
                // code() is the HTTP status of the failed reply, for example 500, kept separate
                // from the body codes used in BizError.
                ApiResponse.OtherError(throwable.code(), throwable)
            }
            else -> {
                ApiResponse.OtherError(0, throwable)
            }
        }
    }
}
