/*
 * Stores recently used workout type ids as a JSON array string in the default MMKV store under
 * "recent_workout" and turns them into a WorkoutGroup. addRecentWorkout reads, reorders and
 * rewrites the whole list. getRecentWorkoutGroup reads it back in stored order.
 */
package emmo.golite.app.entity

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import emmo.golite.app.R

object RecentWorkoutManager {

    fun getRecentWorkoutGroup(): WorkoutGroup {
        // Types with no matching entry in workoutItems are dropped by mapNotNull, so the group can
        // be shorter than the stored list.
        return WorkoutGroup(
            "⭐️",
            R.string.workout_group_popular,
            getRecentWorkoutTypes().mapNotNull { workoutType ->
                workoutItems.find { workoutItem -> workoutItem.type == workoutType }
            }
        )
    }

    fun getRecentWorkoutTypes(): MutableList<Int> {
        val json = MMKV.defaultMMKV().decodeString("recent_workout", "")
        // A missing or empty stored string gives a new empty list that callers can add to.
        return if (json.isNullOrEmpty()) {
            mutableListOf()
        } else {
            JSON.parseArray(json, Int::class.java)
        }
    }

    // Moves the workout type to the front of the stored recent list
    fun addRecentWorkout(workoutItem: WorkoutItem) {
        val recentWorkoutTypes = getRecentWorkoutTypes()
        // Removing first keeps each type at most once; for example, stored [3, 5, 7] plus type 5
        // becomes [5, 3, 7].
        recentWorkoutTypes.remove(workoutItem.type)
        recentWorkoutTypes.add(0, workoutItem.type)
        MMKV.defaultMMKV().encode("recent_workout", JSON.toJSONString(recentWorkoutTypes))
    }
}
