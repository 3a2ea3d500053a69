/*
 * Sends the birthday, as a string, with the current user's id through UpdateBirthdayRequest inside
 * the view model's apiRequest.
 */
package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject
import emmo.golite.app.F
import emmo.golite.app.viewmodel.AIPreferenceViewModel

internal class UpdateBirthdayAction(
    private val birthday: Long,
    private val viewModel: AIPreferenceViewModel
) {
    suspend fun run() {
        val params = JSONObject()
        params["userId"] = F.user.userId
        params["birthday"] = birthday.toString()
        val result = viewModel.apiRequest { UpdateBirthdayRequest(params)() }
        // The view model's birthday changes only when apiRequest gives a non-null result.
        if (result != null) {
            viewModel.updateBirthday(birthday.toString())
        }
    }
}
