/*
 * Builds consecutive Monday-to-Sunday weeks in the default time zone, starting from the Monday on
 * or before 1 Jan 1970. The lookups scan a list that getAllWeeks builds once.
 */
package emmo.golite.app.utils

import java.util.Calendar

object WeekDataManager {

    fun getAllWeeks(weeksBack: Int = 0, weeksForward: Int = 5000): List<WeekData> {
        val weeks = mutableListOf<WeekData>()

        val startCalendar = Calendar.getInstance()
        startCalendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0)
        startCalendar.set(Calendar.MILLISECOND, 0)

        var dayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK)
        // 1 Jan 1970 was a Thursday, so this steps back to Monday 29 Dec 1969.
        while (dayOfWeek != Calendar.MONDAY) {
            startCalendar.add(Calendar.DAY_OF_MONTH, -1)
            dayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK)
        }

        startCalendar.add(Calendar.WEEK_OF_YEAR, -weeksBack)

        val currentCalendar = startCalendar.clone() as Calendar
        // Defaults: 0 + 5000 + 1 = 5001 weeks.
        val totalWeeks = weeksBack + weeksForward + 1

        for (i in 0 until totalWeeks) {
            val weekStart = currentCalendar.timeInMillis

            val weekEndCalendar = currentCalendar.clone() as Calendar
            weekEndCalendar.add(Calendar.DAY_OF_MONTH, 6)
            weekEndCalendar.set(Calendar.HOUR_OF_DAY, 23)
            weekEndCalendar.set(Calendar.MINUTE, 59)
            weekEndCalendar.set(Calendar.SECOND, 59)
            // Ending at .999 makes each week end just before the next Monday 00:00, so no
            // millisecond falls between weeks.
            weekEndCalendar.set(Calendar.MILLISECOND, 999)
            val weekEnd = weekEndCalendar.timeInMillis

            weeks.add(WeekData(weekStart, weekEnd))

            currentCalendar.add(Calendar.WEEK_OF_YEAR, 1)
        }

        return weeks
    }

    fun findWeekForTimestamp(timestamp: Long, allWeeks: List<WeekData>): WeekData? {
        // Linear scan with inclusive bounds; returns null if no week contains the timestamp.
        return allWeeks.find { week ->
            timestamp >= week.weekStartTimestamp && timestamp <= week.weekEndTimestamp
        }
    }

    fun getWeekForNow(allWeeks: List<WeekData>): WeekData? {
        return findWeekForTimestamp(System.currentTimeMillis(), allWeeks)
    }
}
