/*
 * Runs one AI calorie estimate for the typed food list. It reads the input, the last note and the
 * meal type from Compose state and passes them to WorkoutAIManager. On success it opens the result
 * dialog, and on failure it shows a toast.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import emmo.golite.app.R
import emmo.golite.app.constant.MealType
import emmo.golite.app.network.ai.FoodAIResponse
import emmo.golite.app.network.ai.WorkoutAIManager
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.view.GlobalTopToast

internal suspend fun estimateMealAi(
    isAILoading: MutableState<Boolean>,
    inputText: State<String>,
    lastAIResultNote: MutableState<String>,
    currentMealType: MutableState<MealType>,
    aiResult: MutableState<FoodAIResponse?>,
    showAIResultDialog: MutableState<Boolean>,
    context: Context,
) {
    // The loading flag is cleared once the call returns, for success and failure alike.
    isAILoading.value = true

    val foodList = inputText.value
    val notifyText = lastAIResultNote.value
    val mealType = MealUtils.getMealDbName(currentMealType.value)

    val result = WorkoutAIManager.estimateFoodCalorie(
        foodList,
        notifyText,
        mealType,
    )

    isAILoading.value = false

    if (result.isSuccess) {
        // aiResult is filled before the dialog flag is set, so the dialog finds the response
        // already in place.
        aiResult.value = result.getOrThrow()

        showAIResultDialog.value = true
    }

    result.exceptionOrNull()?.let {
        // If the exception has no message, an empty argument is formatted into the failure text.
        GlobalTopToast.showMessage(context.getString(R.string.ai_calculate_failed, it.message ?: ""))
    }
}
