/*
 * Saves the edited recognition result as a meal record under the selected day, and creates that
 * day's daily record first when it is missing. It then reports an upload event. All inputs are
 * read from Compose state, and nothing is written back to it.
 */
package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.ai.FoodRecognitionItemResult
import emmo.golite.app.entity.ai.FoodRecognitionResult
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.withRecognitionResult
import emmo.golite.app.utils.MealUtils
import emmo.golite.app.utils.UploadEventManager
import emmo.golite.base.extensions.toYmd

suspend fun saveFoodRecord(
    finalResult: FoodRecognitionResult,
    currentSelectedDate: MutableState<Long>,
    currentFoodItems: MutableState<List<FoodRecognitionItemResult>>,
    loadedRecord: MutableState<FoodMealRecord?>,
    currentMealType: MutableState<MealType>
) {
    val targetDate = currentSelectedDate.value
    // The item list held in state replaces the result's own items, so edits made on screen are
    // what gets saved.
    val currentResult = finalResult.copy(foodItems = currentFoodItems.value)
    // 1. 获取或创建每日记录
    var dailyRecord = DailyRecord.getRecordByTime(targetDate)
    if (dailyRecord == null) {
        dailyRecord = DailyRecord(date = targetDate, ymd = targetDate.toYmd())
        DailyRecord.addOrUpdate(dailyRecord)
        // Reading the record again after saving links the meal to the stored daily record, and the
        // unsaved object is used if the lookup still returns null.
        dailyRecord = DailyRecord.getRecordByTime(targetDate) ?: dailyRecord
    }
    // 2. 获取或创建餐食记录
    val mealRecord = (loadedRecord.value ?: FoodMealRecord(
        mealType = MealUtils.getMealDbName(currentMealType.value),
    )).withRecognitionResult(currentResult).copy(
        mealType = MealUtils.getMealDbName(currentMealType.value),
        updateAt = System.currentTimeMillis(),
    )
    // The current meal type and updateAt overwrite any values on a loaded record, so editing moves
    // the meal's time to now.
    mealRecord.dailyRecord.target = dailyRecord
    // 3. 保存到数据库并上报事件
    FoodMealRecord.addOrUpdate(mealRecord)
    UploadEventManager.uploadEvent("AiCameraAddMeal")
}
