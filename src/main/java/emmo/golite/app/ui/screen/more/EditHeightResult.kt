/*
 * Posts a height change through the shared editUser request and converts the reply or failure into
 * an ApiResponse. Success, server-side rejection and transport failure each map to their own
 * variant.
 */
package emmo.golite.app.ui.screen.more

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

suspend fun editHeightResult(params: JSONObject):ApiResponse<EmptyResult> =
    try {
        val entity = NetKits.create(GLService::class.java).editUser(params)
        if (entity.code == 200) {
            if (entity.data == null) ApiResponse.Ok(EmptyResult::class.java.newInstance(),entity.msg)
            else ApiResponse.Ok(entity.data!!,entity.msg)
        } else  if (entity.code== 1103||entity.code == 14033) {
            // Codes 1103 and 14033 call UserStore.localLogout before returning BizError. Any other
            // non-200 code returns BizError without touching UserStore.
            UserStore.localLogout()
            ApiResponse.BizError(entity.code,entity.msg)
        } else {
            ApiResponse.BizError(entity.code,entity.msg)
        }
    } catch (e: Exception){
        // Cancellation must escape the catch-all; otherwise a cancelled scope would receive an
        // error value instead of stopping.
        if (e is CancellationException) throw e
        if (e is HttpException){
            // The HTTP status from HttpException becomes the error code, so it can be told apart
            // from the 0 used for other exceptions.
            ApiResponse.OtherError(e.code(),e)
        }else{
            ApiResponse.OtherError(0,e)
        }
    }
