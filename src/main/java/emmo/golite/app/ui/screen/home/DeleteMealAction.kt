package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  Removes the deleted meal with FoodMealRecord.box.remove(...), then queries the
 *  database for the remaining meals of the chosen date and updates both the meals
 *  list and total calorie count on the main thread.
 */
class DeleteMealAction(
    private val deletedMeal: FoodMealRecord,
    private val chooseDate: State<Long>,
    private val meals: MutableState<List<FoodMealRecord>>,
    private val totalCalories: MutableState<Int>

) {
    /**
     * Removal and the queries run on the caller's dispatcher, and only the state writes move to
     * Main.
     */
    suspend operator fun invoke() {

        FoodMealRecord.box.remove(deletedMeal.id)
        val dailyRecord = DailyRecord.getRecordByTime(chooseDate.value)
        // The meals are queried again after removal, so both the list and the total reflect what
        // remains stored.
        val list = FoodMealRecord.getRecordByDaily(dailyRecord?.id ?: 0)
        withContext(Dispatchers.Main) {
            meals.value = list
            var cal = 0

            list.forEach {
                cal += it.calorie
            }
            totalCalories.value = cal

        }
    }
}
