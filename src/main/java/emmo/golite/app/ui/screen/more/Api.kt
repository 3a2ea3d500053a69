/*
 * Gives the my-info screen one suspend entry point per profile or account request, each returning
 * an ApiResponse rather than a raw server entity. Sex, birthday and height forward to helpers that
 * all send their params to the same editUser call, so the JSON alone picks the field; phone rebind
 * forwards to rebindPhoneResult. Code sending, logout and account deletion run their GLService
 * call through the private request helper.
 */
package emmo.golite.app.ui.screen.more

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.entity.BaseEntity
import emmo.golite.app.entity.net.params.SendPhoneParams
import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

/**
 * The profile requests of the my-info screen, each wrapped into an ApiResponse for apiRequest.
 */
internal object Api {

    suspend fun sexRequest(params: JSONObject): ApiResponse<EmptyResult> = editSexResult(params)

    suspend fun birthday(params: JSONObject): ApiResponse<EmptyResult> = editBirthdayResult(params)

    suspend fun height(params: JSONObject): ApiResponse<EmptyResult> = editHeightResult(params)

    suspend fun phoneBind(phone: String, code: String): ApiResponse<EmptyResult> = rebindPhoneResult(phone, code)

    suspend fun sendPhoneCode(phone: String): ApiResponse<EmptyResult> =
        request { sendPhone(SendPhoneParams(phone)) }

    /**
     * Inside the block GLService is the innermost receiver, so logout resolves to the service
     * call, not to this object's own logout.
     */
    suspend fun logout(params: JSONObject): ApiResponse<EmptyResult> = request { logout(params) }

    suspend fun deleteAccount(params: JSONObject): ApiResponse<EmptyResult> = request { cancelUser(params) }

    // Same handling as editSexResult: null data on 200 becomes an EmptyResult, 1103/14033 log out locally.
    private suspend fun request(call: suspend GLService.() -> BaseEntity<EmptyResult>): ApiResponse<EmptyResult> =
        try {
            // NetKits builds a fresh service on every call, and the block runs with it as
            // receiver.
            val entity = NetKits.create(GLService::class.java).call()
            if (entity.code == 200) {
                ApiResponse.Ok(entity.data ?: EmptyResult::class.java.newInstance(), entity.msg)
            } else if (entity.code == 1103 || entity.code == 14033) {
                UserStore.localLogout()
                ApiResponse.BizError(entity.code, entity.msg)
            } else {
                ApiResponse.BizError(entity.code, entity.msg)
            }
        } catch (e: Exception) {
            // Rethrowing keeps coroutine cancellation working instead of turning it into an
            // OtherError.
            if (e is CancellationException) throw e
            if (e is HttpException) {
                ApiResponse.OtherError(e.code(), e)
            } else {
                ApiResponse.OtherError(0, e)
            }
        }
}
