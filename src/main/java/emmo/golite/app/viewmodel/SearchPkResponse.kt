/*
 * Looks up a PK room by its join code through GLService and turns the reply into an ApiResponse.
 * Body code 200 gives Ok, other codes give BizError, with a local logout first on 1103 and 14033.
 * Thrown exceptions give OtherError, except cancellation.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.JoinPkParams
import emmo.golite.app.entity.net.result.PkResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun searchPkResponse(joinCode: String): ApiResponse<PkResult> {
    return try {
        val service = NetKits.create(GLService::class.java)
        val req = service.searchPkRoomByCode(JoinPkParams(joinCode))
        when (req.code) {
            200 -> {
                if (null == req.data) {
                    // A null data field still yields Ok, holding a fresh PkResult from its
                    // no-argument constructor, so callers receive an empty PkResult rather than
                    // null.
                    ApiResponse.Ok(PkResult::class.java.newInstance(), req.msg)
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
        if (e is CancellationException) throw e
        if (e is HttpException) {
            ApiResponse.OtherError(e.code(), e)
        } else {
            ApiResponse.OtherError(0, e)
        }
    }
}
