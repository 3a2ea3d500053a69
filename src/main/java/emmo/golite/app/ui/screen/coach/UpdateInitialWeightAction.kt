package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject
import emmo.golite.app.F
import emmo.golite.app.expand.toKg
import emmo.golite.app.viewmodel.AIPreferenceViewModel

internal class UpdateInitialWeightAction(
    private val weight: Int,
    private val viewModel: AIPreferenceViewModel
) {
    suspend fun run() {
        val params = JSONObject()
        params["userId"] = F.user.userId
        // The same kg value is sent here and stored locally on success, so server and
        // local state stay in step.
        params["initialWeight"] = weight.toDouble().toKg().toString()
        val result = viewModel.apiRequest {
            UpdateInitialWeightRequest(params)()
        }
        if (result != null) {
            viewModel.updateInitialWeight(weight.toDouble().toKg())
        }
    }
}
