/*
 * Builds a CaffeineViewModel for the date it was given, cast to whatever ViewModel type the
 * provider asks for.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CaffeineViewModelFactory(private val date: Long) : ViewModelProvider.Factory {
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		@Suppress("UNCHECKED_CAST")
		return CaffeineViewModel(date) as T
	}
}
