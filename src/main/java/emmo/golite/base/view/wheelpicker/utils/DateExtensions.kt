package emmo.golite.base.view.wheelpicker.utils

import emmo.golite.base.view.wheelpicker.model.Date
import java.util.Calendar

/** Zero-based months of the date's year. */
fun Date.monthsOfDate(): List<Int> = (0..11).toList()

/** Days of the date's month, from 1 to its last day. */
fun Date.daysOfDate(): List<Int> =
    (1..Calendar.getInstance().apply { timeInMillis = date }.getActualMaximum(Calendar.DAY_OF_MONTH)).toList()

fun Date.withYear(year: Int): Date = with(Calendar.YEAR, year)

fun Date.withMonth(month: Int): Date = with(Calendar.MONTH, month)

fun Date.withDay(day: Int): Date = with(Calendar.DAY_OF_MONTH, day)

/**
 * Replaces one field; the day is clamped to the new month's length, so Jan 31 with February gives
 * Feb 28 (or 29).
 */
private fun Date.with(field: Int, value: Int): Date {
    val calendar = Calendar.getInstance().apply { timeInMillis = date }
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(field, value)
    val newDay = if (field == Calendar.DAY_OF_MONTH) value else day
    calendar.set(Calendar.DAY_OF_MONTH, minOf(newDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
    return Date(calendar.timeInMillis)
}
