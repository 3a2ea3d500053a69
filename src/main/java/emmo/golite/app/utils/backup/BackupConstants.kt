/*
 * Maps each record entity class to the name of the JSON file that holds its rows inside a backup
 * archive. The backup writer calls getFileName once per exported class to name the file it writes,
 * so these names become the zip entry names.
 */
package emmo.golite.app.utils.backup

import emmo.golite.app.entity.db.CaffeineRecord
import emmo.golite.app.entity.db.CheckInRecord
import emmo.golite.app.entity.db.CircumferenceRecord
import emmo.golite.app.entity.db.DailyRecord
import emmo.golite.app.entity.db.FastingRecord
import emmo.golite.app.entity.db.FoodMealRecord
import emmo.golite.app.entity.db.MilestoneRecord
import emmo.golite.app.entity.db.SelfTalkRecord
import emmo.golite.app.entity.db.WaterRecord
import emmo.golite.app.entity.db.WeightRecord
import emmo.golite.app.entity.db.WorkoutRecord

object BackupConstants {
    const val CIRCUMFERENCE_RECORD = "CircumferenceRecord.json"
    const val DAILY_RECORD = "DailyRecord.json"
    const val FASTING_RECORD = "FastingRecord.json"
    const val FOOD_MEAL_RECORD = "FoodMealRecord.json"
    const val MILESTONE_RECORD = "MilestoneRecord.json"
    const val WATER_RECORD = "WaterRecord.json"
    const val WEIGHT_RECORD = "WeightRecord.json"
    const val WORKOUT_RECORD = "WorkoutRecord.json"
    const val CHECK_IN_RECORD = "CheckInRecord.json"
    const val SELF_TALK_RECORD = "SelfTalkRecord.json"
    const val CAFFEINE_RECORD = "CaffeineRecord.json"

    /**
     * Matches by exact Class equality, not by subtype, and an unlisted class falls back to its
     * simple name plus .json, so a class Foo yields Foo.json. Every listed constant equals that
     * same fallback for its class, e.g. WeightRecord gives WeightRecord.json either way.
     */
    fun <T> getFileName(clazz: Class<T>): String {
        return when(clazz) {
            CircumferenceRecord::class.java -> CIRCUMFERENCE_RECORD
            DailyRecord::class.java -> DAILY_RECORD
            FastingRecord::class.java -> FASTING_RECORD
            FoodMealRecord::class.java -> FOOD_MEAL_RECORD
            MilestoneRecord::class.java -> MILESTONE_RECORD
            WaterRecord::class.java -> WATER_RECORD
            WeightRecord::class.java -> WEIGHT_RECORD
            WorkoutRecord::class.java -> WORKOUT_RECORD
            CheckInRecord::class.java -> CHECK_IN_RECORD
            SelfTalkRecord::class.java -> SELF_TALK_RECORD
            CaffeineRecord::class.java -> CAFFEINE_RECORD
            else -> "${clazz.simpleName}.json"
        }
    }
}
