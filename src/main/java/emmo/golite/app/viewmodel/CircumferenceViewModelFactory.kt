/*
 * Builds a CircumferenceViewModel for the given part, with isPreview left false, so the ViewModel
 * subscribes to the database.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import emmo.golite.app.constant.CircumferencePart

// ViewModelFactory
class CircumferenceViewModelFactory(private val part: CircumferencePart? = null) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested modelClass is ignored, and every call returns this ViewModel type.
        return CircumferenceViewModel(part = part) as T
    }
}
