/*
 * Saves the sex chosen at a picker index to the server; on success it is copied into the local
 * user and the view model.
 */
package emmo.golite.app.ui.screen.coach

import com.alibaba.fastjson.JSONObject

import emmo.golite.app.F
import emmo.golite.app.utils.UserStore
import emmo.golite.app.viewmodel.AIPreferenceViewModel

/**
 * 性别保存
 */
suspend fun saveSex(
    index: Int,
    viewModel: AIPreferenceViewModel
) {
    // Index 0 is sent as "0", and every other index is sent as "1".
    val sex = if (index == 0) "0" else "1"
    val jsonObject = JSONObject()
    jsonObject.put("userId", F.user.userId)
    jsonObject.put("sex", sex)
    val result = viewModel.apiRequest {
         requestEditUser(jsonObject)
    }
    if (result != null) {
        // 远程保存成功，更新本地存储
        UserStore.updateLocalUser(user =
            UserStore.user.copy(sex = sex)
        )
        viewModel.updateSex(index)
    } else {
        // 远程保存失败，恢复选择状态
        viewModel.updateSex(if (index == 0) 1 else 0)
    }
}
