/*
 * Sends the height, as a string, with the current user's id through UpdateHeightRequest inside the
 * view model's apiRequest.
 */
package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject
import emmo.golite.app.F
import emmo.golite.app.viewmodel.AIPreferenceViewModel

internal class UpdateHeightAction(
    private val height: Int,
    private val viewModel: AIPreferenceViewModel
) {
    suspend fun run() {
        val params = JSONObject()
        params["userId"] = F.user.userId
        params["height"] = height.toString()
        val result = viewModel.apiRequest {
            UpdateHeightRequest(params)()
        }
        // The local height is set to the same Int only after apiRequest gives a non-null result.
        if (result != null) {
            viewModel.updateHeight(height)
        }
    }
}
