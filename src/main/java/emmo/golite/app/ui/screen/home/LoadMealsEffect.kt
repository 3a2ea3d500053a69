/*
 * Fills the shared meal list and calorie total for the chosen date, using stored records normally
 * and two fixed sample meals in preview mode.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord

import kotlinx.coroutines.CoroutineScope

class LoadMealsEffect(
    private val isPreview: Boolean,
    private val chooseDate: State<Long>,
    private val meals: MutableState<List<FoodMealRecord>>,
    private val totalCalories: MutableState<Int>
) {
    operator fun invoke(scope: CoroutineScope) {

        val dailyRecord = DailyRecord.getRecordByTime(chooseDate.value)

        // A date with no daily record falls back to id 0, and this query runs even in preview
        // mode.
        val list = FoodMealRecord.getRecordByDaily(dailyRecord?.id ?: 0)

        if (!isPreview) {

            meals.value = list
            // Sums the calories of the loaded meals; an empty list gives 0.
            var cal = 0

            list.forEach {
                cal += it.calorie
            }
            totalCalories.value = cal
            // Returning here keeps the preview samples from replacing the stored meals.
            return
        }

        // Preview mode shows fixed sample meals instead of the stored ones
        meals.value =
            listOf(
                FoodMealRecord(
                    content = "A delicious chicken sandwich with some fries.",
                    mealType = "lunch", calorie = 540, medias = "[]", calorieSource = "ai"
                ),
                FoodMealRecord(
                    content = "Apple and a banana.",
                    mealType = "snack", calorie = 180
                )
            )
        // The sample total is 540 + 180 = 720.
        var cal = 0
        meals.value.forEach {
            cal += it.calorie
        }
        totalCalories.value = cal
    }
}
