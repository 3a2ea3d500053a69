/*
 * Requests the talk list of one PK room through GLService and maps the reply to an ApiResponse.
 * Body code 200 gives Ok, codes 1103 and 14033 run a local logout before BizError, and other codes
 * give BizError. Thrown exceptions give OtherError, except coroutine cancellation, which is
 * rethrown.
 */
package emmo.golite.app.viewmodel

import emmo.golite.app.entity.net.params.ListPkTalkParams
import emmo.golite.app.entity.net.result.PkTalkListResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

internal suspend fun loadLatestTalkResponse(pkRoomId: String): ApiResponse<PkTalkListResult> {
    return try {
        val service = NetKits.create(GLService::class.java)
        val req = service.listPkTalk(ListPkTalkParams(1, 1, pkRoomId))
        when (req.code) {
            200 -> {
                if (null == req.data) {
                    // Ok never carries null here: a missing data field is replaced by an empty
                    // PkTalkListResult built through its no-argument constructor, and if that
                    // construction throws, the catch below turns it into OtherError.
                    ApiResponse.Ok(PkTalkListResult::class.java.newInstance(), req.msg)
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
