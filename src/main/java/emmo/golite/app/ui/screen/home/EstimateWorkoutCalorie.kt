/*
 * Asks the AI service for a workout's calorie estimate and feeds the outcome into Compose state.
 * It sets the loading flag, builds a text description and awaits WorkoutAIManager.estimateCalorie.
 * When the call returns, it clears the flag. On success it stores the response and opens the
 * result dialog; on failure it shows a top toast.
 */
package emmo.golite.app.ui.screen.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import emmo.golite.app.R
import emmo.golite.app.network.ai.WorkoutAIManager
import emmo.golite.app.network.ai.WorkoutAIResponse
import emmo.golite.app.view.GlobalTopToast

internal suspend fun estimateWorkoutCalorie(
    isAILoading: MutableState<Boolean>,
    workoutName: String,
    duration: State<Int>,
    detail: State<String>,
    aiResult: MutableState<WorkoutAIResponse>,
    showAIResultDialog: MutableState<Boolean>,
    context: Context
) {
    isAILoading.value = true
    
    val description = StringBuilder().apply {
        append(workoutName)
        // Duration is added only when positive, so "Running" with 30 and a blank detail becomes
        // "Running, 30分钟".
        if (duration.value > 0) append(", ${duration.value}分钟")
        if (detail.value.isNotBlank()) append(", ${detail.value}")
    }.toString()
    
    val result = WorkoutAIManager.estimateCalorie(description)
    
    isAILoading.value = false
    result.onSuccess { response ->
        aiResult.value = response
        showAIResultDialog.value = true
    }.onFailure { error ->
        GlobalTopToast.showMessage(
            context.getString(R.string.ai_calculate_failed, error.message ?: "")
        )
    }
}
