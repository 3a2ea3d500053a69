/*
 * Fetches the opponent's details for one PK room and maps the reply to an ApiResponse of
 * OpponentResult. Success is decided by the code field in the response body, not by the HTTP
 * status. The HTTP status only reaches the caller when Retrofit throws HttpException for a non-2xx
 * reply.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.GetOpponentInfoParams
import emmo.golite.app.entity.net.result.OpponentResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun getOpponentInfoResponse(pkRoomId: String): ApiResponse<OpponentResult> {
    return try {
        val glService = NetKits.create(GLService::class.java)
        val response =
            glService.getOpponentInfo(GetOpponentInfoParams(pkRoomId = pkRoomId))
        return when (response.code) {
            200 -> {
                 if (response.data == null) {
                     // A 200 with no data gives an OpponentResult from its no-arg constructor, so
                     // Ok from this branch never carries null.
                     ApiResponse.Ok(OpponentResult::class.java.newInstance(), response.msg)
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
        // Without this rethrow, a cancelled call would be caught as an ordinary Exception and
        // returned as OtherError(0).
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
