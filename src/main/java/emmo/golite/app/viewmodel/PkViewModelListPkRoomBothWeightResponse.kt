/*
 * Requests a ListPkRoomBothWeightResult for one PK room and wraps it in an ApiResponse. A
 * GLService is obtained from NetKits and the call is awaited. The body code then selects Ok, a
 * logout plus BizError, or plain BizError. Any exception other than cancellation is turned into
 * OtherError.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.ListPkRoomBothWeightParams
import emmo.golite.app.entity.net.result.ListPkRoomBothWeightResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun listPkRoomBothWeightResponse(pkRoomId: String): ApiResponse<ListPkRoomBothWeightResult> {
    return try {
        val glService = NetKits.create(GLService::class.java)
        val response =
            glService.listPkRoomBothWeight(ListPkRoomBothWeightParams(pkRoomId = pkRoomId))
        return when (response.code) {
            200 -> {
                 if (response.data == null) {
                     // An empty 200 reply yields a default-constructed result rather than null, so
                     // the caller can read it without a null check.
                     ApiResponse.Ok(ListPkRoomBothWeightResult::class.java.newInstance(), response.msg)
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
                // Any other body code, including ones this function does not list, is passed
                // through unchanged with the server message.
                ApiResponse.BizError(response.code, response.msg)
            }
        }
    } catch (throwable: Exception) {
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
