package emmo.golite.app.ui.screen.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSONArray
import emmo.golite.app.constant.MealType
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.ui.Screen
import emmo.golite.app.utils.MealUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun getHasRecord(hasRecord: MutableState<Boolean>): Boolean = hasRecord.value

private fun setHasRecord(hasRecord: MutableState<Boolean>, value: Boolean) {
    hasRecord.value = value
}

private fun getHasAnyRecordInDay(hasAnyRecordInDay: MutableState<Boolean>): Boolean = hasAnyRecordInDay.value

private fun setHasAnyRecordInDay(hasAnyRecordInDay: MutableState<Boolean>, value: Boolean) {
    hasAnyRecordInDay.value = value
}

private fun getText(text: MutableState<String>): String = text.value

private fun getImageList(imageList: MutableState<List<String>>): List<String> = imageList.value

private fun getCalorieValue(calorieValue: MutableState<Int>): Int = calorieValue.value

private fun setCalorieValue(calorieValue: MutableState<Int>, value: Int) {
    calorieValue.value = value
}

// Loads the meal records of the current day on the IO dispatcher and fills the item's state from them.
private suspend fun updateData(
    mealType: MealType,
    currentRecordDay: State<Long>,
    hasAnyRecordInDay: MutableState<Boolean>,
    hasRecord: MutableState<Boolean>,
    text: MutableState<String>,
    calorieValue: MutableState<Int>,
    imageList: MutableState<List<String>>,
) = withContext(Dispatchers.IO) {
    val dailyRecord = DailyRecord.getRecordByTime(getCurrentRecordDay(currentRecordDay))
    // An id of 0 stands for "no daily record", which skips the per-meal query and leaves records
    // empty.
    val dailyRecordId = dailyRecord?.id ?: 0L
    val records = if (dailyRecordId == 0L) emptyList() else FoodMealRecord.getRecordsByDailyAndMealType(
        dailyRecordId, mealType
    )
    if (dailyRecordId != 0L) {
        setHasAnyRecordInDay(hasAnyRecordInDay, FoodMealRecord.getRecordByDaily(dailyRecordId).isNotEmpty())
    } else {
        setHasAnyRecordInDay(hasAnyRecordInDay, false)
    }
    if (records.isNotEmpty()) {
        setHasRecord(hasRecord, true)
        setText(text, records.joinToString("\n") { it.content })
        // Calories add up across records, e.g. 300 and 250 give 550.
        setCalorieValue(calorieValue, records.sumOf { it.calorie })
        val allImages = mutableListOf<String>()
        for (record in records) {
            // An empty medias string is skipped rather than parsed, and a null parse result counts
            // as no images.
            val mediaList = if (record.medias.isNotEmpty()) JSONArray.parseArray(record.medias, String::class.java) ?: emptyList() else emptyList()
            allImages.addAll(mediaList)
        }
        // distinct() drops images repeated across records and keeps their first-seen order.
        setImageList(imageList, allImages.distinct())
    } else {
        // Every field is reset so values from a previously shown day do not linger.
        setHasRecord(hasRecord, false)
        setText(text, "")
        setImageList(imageList, emptyList())
        setCalorieValue(calorieValue, 0)
    }
}

private fun navigateFromEatGridItem(
    navController: NavHostController,
    mealType: MealType,
    hasAnyRecordInDay: MutableState<Boolean>,
    currentRecordDay: State<Long>,
) {
    // Routes by whether the day has any record in any meal, not just this one, so an empty meal on
    // a day with other entries still opens the detail screen.
    if (true == getHasAnyRecordInDay(hasAnyRecordInDay)) {
        navController.navigate(
            Screen.FoodDetail.createRoute(getCurrentRecordDay(currentRecordDay), MealUtils.getMealDbName(mealType))
        )
    } else {
        navController.navigate(Screen.Meal.createRoute(getCurrentRecordDay(currentRecordDay), MealUtils.getMealDbName(mealType)))
    }
}
