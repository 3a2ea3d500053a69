/*
 * Stores the chosen dietary patterns under the dietaryPattern key of the coach user, then closes
 * the picker by clearing its flag.
 */
package emmo.golite.app.ui.screen.coach

import androidx.compose.runtime.MutableState

import emmo.golite.app.viewmodel.AIPreferenceViewModel

fun saveDietaryPattern(
    viewModel: AIPreferenceViewModel,
    selected: List<String>,
    showDietaryPicker: MutableState<Boolean>
) {
    viewModel.updateCoachUser("dietaryPattern", selected)
    showDietaryPicker.value = false
}
