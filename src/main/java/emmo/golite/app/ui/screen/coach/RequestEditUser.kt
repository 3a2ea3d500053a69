/*
 * Sends a user-attribute edit through GLService.editUser and turns each outcome into an
 * ApiResponse: code 200 becomes Ok, other codes become BizError, and thrown exceptions become
 * OtherError with the HTTP status, or 0 for non-HTTP failures.
 */
package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.entity.net.result.EmptyResult
import emmo.golite.app.network.ApiResponse
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.utils.UserStore

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

/**
 * 编辑用户属性请求
 */
suspend fun requestEditUser(jsonObject: JSONObject): ApiResponse<EmptyResult> {
    return try {
        val apiService = NetKits.create(GLService::class.java)
        val response = apiService.editUser(jsonObject)
        if (response.code != 200) {

            if (response.code == 1103 || response.code == 14033) {
                // 用户信息无效，本地登出
                UserStore.localLogout()
            }

            // 后台提示错误
            return ApiResponse.BizError(response.code, response.msg)
        }

        // A null data payload is replaced by a fresh EmptyResult created by reflection, so Ok
        // never carries null.
        ApiResponse.Ok(response.data ?: EmptyResult::class.java.newInstance(), response.msg)

    } catch (e: Exception) {
        // Cancellation is rethrown so that coroutine cancellation still propagates instead of
        // being turned into an OtherError.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            val code = e.code()
            ApiResponse.OtherError(code, e)
        } else {
            ApiResponse.OtherError(0, e)
        }
    }
}
