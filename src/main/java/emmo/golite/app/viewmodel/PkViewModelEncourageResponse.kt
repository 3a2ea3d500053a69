/*
 * Sends an encourage request for one user, PK room and weight date, and turns every outcome into
 * an ApiResponse, so callers branch on the result instead of catching. Body code 200 gives Ok, the
 * two session codes also run a local logout, other body codes give BizError, and thrown exceptions
 * give OtherError.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.EncourageParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun encourageResponse(userId: String, pkRoomId: String, weightDate: Long): ApiResponse<EmptyResult> {
    return try {
        val glService = NetKits.create(GLService::class.java)
        val response =
            glService.encourage(EncourageParams(userId, pkRoomId, weightDate))
        return when (response.code) {
            200 -> {
                 if (response.data == null) {
                     // Null data still yields Ok: EmptyResult is built by reflection, and if that
                     // fails the exception lands in the catch below as OtherError(0).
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
        // Cancellation is rethrown so the coroutine stops instead of the call reporting
        // OtherError.
        if (throwable is CancellationException) throw throwable
        return when (throwable) {
            is HttpException -> {
                ApiResponse.OtherError(throwable.code(), throwable)
            }
            else -> {
                ApiResponse.OtherError(0, throwable)
            }
        }
    }
}
