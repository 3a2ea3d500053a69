/*
 * Builds a WorkoutViewModel for the given date whatever class is requested, so it must only be
 * used to obtain WorkoutViewModel.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WorkoutViewModelFactory(
    private val date: Long
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return WorkoutViewModel(date) as T
    }
}
