/*
 * Sends phone and code, wrapped in PhoneLoginParams, to the rebind request and converts the reply
 * or any exception into an ApiResponse for the caller.
 */
package emmo.golite.app.ui.screen.more

import emmo.golite.app.entity.net.params.PhoneLoginParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

suspend fun rebindPhoneResult(phone:String,code:String):ApiResponse<EmptyResult> =
    try {
        // A new service proxy is created from NetKits on each call. If the suspend request throws,
        // the catch below maps the exception.
        val entity = NetKits.create(GLService::class.java).rebindPhone(PhoneLoginParams(phone,code))
        if (entity.code == 200) {
            if (entity.data == null) ApiResponse.Ok(EmptyResult::class.java.newInstance(),entity.msg)
            else ApiResponse.Ok(entity.data!!,entity.msg)
        } else  if (entity.code== 1103||entity.code == 14033) {
            // Codes 1103 and 14033 call UserStore.localLogout before returning BizError. Other
            // non-200 codes only return BizError.
            UserStore.localLogout()
            ApiResponse.BizError(entity.code,entity.msg)
        } else {
            ApiResponse.BizError(entity.code,entity.msg)
        }
    } catch (e: Exception){
        // CancellationException is rethrown so that cancelling the caller's coroutine is not
        // turned into an OtherError.
        if (e is CancellationException) throw e
        if (e is HttpException){
            ApiResponse.OtherError(e.code(),e)
        }else{
            ApiResponse.OtherError(0,e)
        }
    }
