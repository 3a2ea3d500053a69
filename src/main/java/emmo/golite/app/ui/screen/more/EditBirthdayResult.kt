/*
 * Sends the user-edit request built from params and turns the server reply, or any thrown
 * exception, into an ApiResponse. Callers branch on Ok, BizError or OtherError instead of catching
 * errors themselves.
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

suspend fun editBirthdayResult(params: JSONObject):ApiResponse<EmptyResult> =
    try {
        val entity = NetKits.create(GLService::class.java).editUser(params)
        if (entity.code == 200) {
            // A 200 reply with null data still yields Ok, holding a new EmptyResult made by
            // reflection, so callers never receive a null payload.
            if (entity.data == null) ApiResponse.Ok(EmptyResult::class.java.newInstance(),entity.msg)
            else ApiResponse.Ok(entity.data!!,entity.msg)
        } else  if (entity.code== 1103||entity.code == 14033) {
            UserStore.localLogout()
            ApiResponse.BizError(entity.code,entity.msg)
        } else {
            ApiResponse.BizError(entity.code,entity.msg)
        }
    } catch (e: Exception){
        // Cancellation is rethrown so that coroutine cancellation keeps propagating instead of
        // being reported as an OtherError.
        if (e is CancellationException) throw e
        if (e is HttpException){
            ApiResponse.OtherError(e.code(),e)
        }else{
            // Exceptions that carry no HTTP status are reported with code 0. An HttpException
            // keeps its response status, for example 500.
            ApiResponse.OtherError(0,e)
        }
    }
