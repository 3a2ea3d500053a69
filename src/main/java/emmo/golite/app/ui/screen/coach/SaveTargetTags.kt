/*
 * Saves one target tag from the picker selection, then closes the picker.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.runtime.MutableState

import emmo.golite.app.viewmodel.AIPreferenceViewModel

/**
 * 健身目标保存
 */
fun saveTargetTags(
    viewModel: AIPreferenceViewModel,
    selected: List<String>,
    showTargetPicker: MutableState<Boolean>
) {
    // Only the first selected tag is sent, and an empty selection sends an empty string.
    viewModel.updateCoachUser("targetTags", selected.firstOrNull() ?: "")
    showTargetPicker.value = false
}
