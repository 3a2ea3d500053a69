package emmo.golite.app.utils

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

data class ChartDateRange(
    val start: LocalDate,
    val end: LocalDate,
) {
    /**
     * Both ends are inclusive. The millisecond timestamp becomes a date in zone, so the same
     * instant can fall inside or outside the range depending on zone.
     */
    fun contains(timestamp: Long, zone: ZoneId = ZoneId.systemDefault()): Boolean {
        val date = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
        return !date.isBefore(start) && !date.isAfter(end)
    }

    /** 选日期：未在单选态时先定“起”，已在单选态时重新定“结”；晚于今天的日期忽略。 */
    fun select(date: LocalDate, today: LocalDate = LocalDate.now()): ChartDateRange =
        if (date.isAfter(today)) {
            this
        } else if (start == end) {
            normalized(start, date, today)
        } else {
            ChartDateRange(date, date)
        }

    fun displayText(): String {
        val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        return "${start.format(formatter)} - ${end.format(formatter)}"
    }

    companion object {
        fun normalized(
            start: LocalDate,
            end: LocalDate,
            today: LocalDate = LocalDate.now(),
        ): ChartDateRange {
            // Clamping happens before ordering. For example, start = today+2 and end = today-1
            // give today-1..today.
            val clampedStart = if (start.isAfter(today)) today else start
            val clampedEnd = if (end.isAfter(today)) today else end
            return ChartDateRange(
                start = if (clampedStart.isAfter(clampedEnd)) clampedEnd else clampedStart,
                end = if (clampedStart.isAfter(clampedEnd)) clampedStart else clampedEnd,
            )
        }
    }
}
