/*
 * Holds one week's bounds as epoch millis, Monday through Sunday.
 */
package emmo.golite.app.utils

data class WeekData(
    val weekStartTimestamp: Long,  // 周一 00:00:00
    val weekEndTimestamp: Long     // 周日 23:59:59
)
