/*
 * Builds a non-preview WaterViewModel for the given date, whatever modelClass the
 * ViewModelProvider requests.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WaterViewModelFactory(private val date: Long) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WaterViewModel(date) as T
    }
}
