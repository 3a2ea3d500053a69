/*
 * Asks the server about pending PK requests, sending only a default BaseParams, so the call takes
 * no arguments from its caller. The reply is mapped to an ApiResponse of HasPKRequestResult in the
 * same way as the other PK calls: body code 200 is Ok, other codes are BizError, and thrown
 * exceptions are OtherError.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.entity.net.result.HasPKRequestResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun hasPKRequestResponse(): ApiResponse<HasPKRequestResult> {
    return try {
        val glService = NetKits.create(GLService::class.java)
        val response =
            glService.hasPKRequest(BaseParams())
        return when (response.code) {
            200 -> {
                 if (response.data == null) {
                     ApiResponse.Ok(HasPKRequestResult::class.java.newInstance(), response.msg)
                 } else {
                     ApiResponse.Ok(response.data, response.msg)
                 }
            }
            // Session no longer valid: sign the user out locally
            1103, 14033 -> {
                // Logout runs before the BizError is returned, so the local session is already
                // cleared when the caller sees the error.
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
                ApiResponse.OtherError(throwable.code(), throwable)
            }
            else -> {
                // Any non-HTTP failure, such as a network I/O error or a failed reflective
                // construction, is reported with code 0.
                ApiResponse.OtherError(0, throwable)
            }
        }
    }
}
