/*
 * Lets ViewModelProvider build a MealViewModel with its date, meal type and optional record id;
 * create returns that instance for any requested class.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import emmo.golite.app.constant.MealType

class MealViewModelFactory(
    private val date: Long,
    private val mealType: MealType,
    private val recordId: Long = 0
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MealViewModel(date, mealType, recordId) as T
    }
}
