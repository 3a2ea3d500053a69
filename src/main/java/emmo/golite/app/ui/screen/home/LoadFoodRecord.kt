/*
 * Loads a meal record by id into Compose state and, when it exists, seeds the recognition result
 * and selected date from it.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.recognitionResult

suspend fun loadFoodRecord(
    recordId: Long,
    loadedRecord: MutableState<FoodMealRecord?>,
    date: Long,
    initialResult: MutableState<FoodRecognitionResult?>,
    currentSelectedDate: MutableState<Long>
) {
    val record = FoodMealRecord.getRecordById(recordId)
    loadedRecord.value = record
    if (record != null) {
        initialResult.value = record.recognitionResult
        // The date comes from the linked daily record, or else from a positive date argument, or
        // else from the current time.
        var targetDate =
            record.dailyRecord?.target?.date ?: if (date > 0) date else System.currentTimeMillis()
        currentSelectedDate.value = targetDate
    }
}
