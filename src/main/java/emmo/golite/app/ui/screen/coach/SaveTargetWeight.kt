/*
 * Sends the target weight to the server, then stores the same kilogram value locally once the
 * request returns a result.
 */
package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.F
import emmo.golite.app.expand.toKg
import emmo.golite.app.viewmodel.AIPreferenceViewModel

/**
 * 保存目标体重到服务器，成功后更新本地目标体重
 *
 * @param weight 用户选择的体重
 */
suspend fun saveTargetWeight(viewModel: AIPreferenceViewModel, weight: Int) {
    val json = JSONObject().apply {
        put("userId", F.user.userId)
        // The Int is converted with toKg and sent as a string; the local update repeats the same
        // conversion.
        put("targetWeight", weight.toDouble().toKg().toString())
    }
    val result = viewModel.apiRequest {
        UpdateUserRequest(json)()
    }
    // When apiRequest returns null, the local target weight is left unchanged.
    if (result != null) {
        // 请求成功后更新目标体重
        viewModel.updateTargetWeight(weight.toDouble().toKg())
    }
}
