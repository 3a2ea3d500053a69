/*
 * Formats a whole number of minutes as a localized duration string.
 */
@file:JvmName("WorkoutRecordKt")

package emmo.golite.app.entity.db

import emmo.golite.app.R
import emmo.golite.app.expand.loadStringRes

fun Int.displayWorkoutDuration(): String {
    if (this < 60)
        return "$this${loadStringRes(R.string.minute)}"
    // For example, 135 gives "2" hours "15" minute, and 120 gives only "2" hours.
    val m = this % 60
    return if (m == 0) "${this / 60}${loadStringRes(R.string.hours)}"
    else "${this / 60}${loadStringRes(R.string.hours)}${m}${loadStringRes(R.string.minute)}"
}
