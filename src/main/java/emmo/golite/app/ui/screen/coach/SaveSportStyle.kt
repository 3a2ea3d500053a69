/*
 * Stores the chosen sport styles under the sportStyle key of the coach user, then closes the
 * picker by clearing its flag.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.runtime.MutableState

import emmo.golite.app.viewmodel.AIPreferenceViewModel

fun saveSportStyle(
    viewModel: AIPreferenceViewModel,
    selected: List<String>,
    showSportPicker: MutableState<Boolean>
) {
    viewModel.updateCoachUser("sportStyle", selected)
    showSportPicker.value = false
}
