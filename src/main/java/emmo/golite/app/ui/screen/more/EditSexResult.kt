/*
 * Posts a sex change through the shared editUser request and wraps the outcome in an ApiResponse.
 * A null data field on success is replaced by an empty EmptyResult.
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

suspend fun editSexResult(params: JSONObject):ApiResponse<EmptyResult> =
    try {
        val entity = NetKits.create(GLService::class.java).editUser(params)
        if (entity.code == 200) {
            // Only code 200 counts as success. A 200 with null data still produces Ok, holding a
            // reflectively created EmptyResult.
            if (entity.data == null) ApiResponse.Ok(EmptyResult::class.java.newInstance(),entity.msg)
            else ApiResponse.Ok(entity.data!!,entity.msg)
        } else  if (entity.code== 1103||entity.code == 14033) {
            // For codes 1103 or 14033, UserStore.localLogout runs first, and then the same
            // BizError is returned as for other failure codes.
            UserStore.localLogout()
            ApiResponse.BizError(entity.code,entity.msg)
        } else {
            ApiResponse.BizError(entity.code,entity.msg)
        }
    } catch (e: Exception){
        if (e is CancellationException) throw e
        if (e is HttpException){
            // Non-2xx HTTP responses surface as HttpException, and their status code is passed
            // into OtherError.
            ApiResponse.OtherError(e.code(),e)
        }else{
            ApiResponse.OtherError(0,e)
        }
    }
