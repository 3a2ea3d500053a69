/*
 * Lets a ViewModelProvider build WorkoutEditViewModel with a date argument, which plain
 * no-argument construction cannot supply.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WorkoutEditViewModelFactory(
    private val date: Long
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return WorkoutEditViewModel(date) as T
    }
}
