/*
 * Extension functions on Long that turn timestamps into date and time strings, test them against
 * today, yesterday, tomorrow or the current year, and format durations. Most of them first pass
 * the value through toMills, so a 10-digit seconds value and a 13-digit milliseconds value give
 * the same result. Each call builds its own Calendar or SimpleDateFormat, which uses the default
 * time zone. Many pick Chinese or numeric patterns by checking whether the default locale's
 * language is "zh". getDay, toHhMmSs, the hour and duration formatters and dateWithCurrentTime
 * read the receiver as milliseconds directly, without toMills.
 */
package emmo.golite.base.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间转换扩展函数
 */

/**
 * 秒级时间戳转毫秒级时间戳
 * @return 毫秒级时间戳
 */
fun Long.toMills(): Long {
    // Decides by the number of characters in the decimal string: 1705312775 has 10 characters and
    // becomes 1705312775000, while 1705312775000 has 13 and is returned as is.
    return if (toString().length > 10) this else this * 1000
}

/**
 * 时间戳转 yyyy-MM-dd 格式
 * @return 格式化后的日期字符串
 */
fun Long.toYmd(locale: Locale = Locale.getDefault()): String {
    val date = Date(this.toMills())
    // Month and day are zero-padded, so 5 January 2024 gives "2024-01-05".
    val format = SimpleDateFormat("yyyy-MM-dd", locale)
    return format.format(date)
}

/**
 * 获取毫秒时间戳对应的日期（1~31）
 * @return 日期
 */
// The JVM name keeps the getter apart from getDay() below.
@get:JvmName("dayOfMonth")
val Long.day: Int
    get() = getDay()

/**
 * There is no toMills call here, so a 10-digit seconds value is read as milliseconds and lands in
 * January 1970.
 */
fun Long.getDay(): Int {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    return calendar.get(Calendar.DAY_OF_MONTH)
}

/**
 * 时间戳转中文日期格式：2024年1月01日
 * @return 格式化后的日期字符串
 */
fun Long.toYmdCN(ignoreCurrentYear: Boolean = false): String {
    //1705312775 这种10位数的用*1000补齐，13位时不影响
    val mills = this.toMills()
    val final = Locale.getDefault()
    val date = Date(mills)
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = mills
    val now = Calendar.getInstance()
    // Only the language is compared, so any "zh" region takes the Chinese pattern.
    return if (final.language == "zh") {
        // The year is dropped only when ignoreCurrentYear is set and the timestamp's year in the
        // default zone equals the current year.
        if (ignoreCurrentYear && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // "M" leaves the month unpadded while "dd" pads the day, so 5 January gives "1月05日".
            SimpleDateFormat("M月dd日", final).format(date)
        } else {
            SimpleDateFormat("yyyy年M月dd日", final).format(date)
        }
    } else {
        if (ignoreCurrentYear && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            SimpleDateFormat("MM-dd", final).format(date)
        } else {
            SimpleDateFormat("yyyy-MM-dd", final).format(date)
        }
    }
}

/**
 * 时间戳转中文日期格式：2024年1月1日
 * @return 格式化后的日期字符串
 */
fun Long.toYmdCN2(ignoreCurrentYear: Boolean = false): String {
    //1705312775 这种10位数的用*1000补齐，13位时不影响
    val mills = this.toMills()
    val final = Locale.getDefault()
    val date = Date(mills)
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = mills
    val now = Calendar.getInstance()
    return if (final.language == "zh") {
        if (ignoreCurrentYear && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // Unlike toYmdCN, the day is unpadded as well: 5 January gives "1月5日" here, and "1-5"
            // in the non-Chinese branch.
            SimpleDateFormat("M月d日", final).format(date)
        } else {
            SimpleDateFormat("yyyy年M月d日", final).format(date)
        }
    } else {
        if (ignoreCurrentYear && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            SimpleDateFormat("M-d", final).format(date)
        } else {
            SimpleDateFormat("yyyy-M-d", final).format(date)
        }
    }
}

fun Long.isCurrentYear(): Boolean {
    val calendar = Calendar.getInstance().apply {
        timeInMillis = toMills()
    }
    // Compares calendar years, so 31 December of last year gives false even when it is only hours
    // ago.
    return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
}

/**
 * 时间戳转 yyyy-MM-dd 格式
 * @return 格式化后的日期字符串
 */
fun Long.toYmdWithSeparator(separator: String = "-"): String {
    val date = Date(toMills())
    val format = SimpleDateFormat("yyyy${separator}MM${separator}dd", Locale.getDefault())
    return format.format(date)
}

/**
 * 时间戳转月中日：5月12日
 */
fun Long.toMonthDay(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    return if (locale.language == "zh") {
        val format = SimpleDateFormat("M月d日", locale)
        format.format(date)
    } else {
        // Month names are always English, whatever the default locale, so 12 May gives "May 12".
        val format = SimpleDateFormat("MMM d", Locale.ENGLISH)
        format.format(date)
    }
}

fun Long.isToday(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = toMills()
    val today = Calendar.getInstance()
    // Compares year, month and day fields rather than a 24-hour window, so 00:01 and 23:59 of the
    // same day both match.
    return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
            calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
}

fun Long.isYesterday(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = toMills()
    val yterday = Calendar.getInstance().apply {
        // Calendar.add rolls over month and year boundaries, so on 1 March the comparison targets
        // 28 or 29 February.
        add(Calendar.DAY_OF_MONTH, -1)
    }
    return calendar.get(Calendar.YEAR) == yterday.get(Calendar.YEAR) &&
            calendar.get(Calendar.MONTH) == yterday.get(Calendar.MONTH) &&
            calendar.get(Calendar.DAY_OF_MONTH) == yterday.get(Calendar.DAY_OF_MONTH)
}

fun Long.isTomorrow(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = toMills()
    val tomorrow = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 1)
    }
    return calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
            calendar.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH) &&
            calendar.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH)
}

fun Long.toMonthDay2(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    // The literal "Today" is returned in every locale.
    return if (toMills().isToday()) {
        "Today"
    } else {
        val format = SimpleDateFormat("yyyy/MM/dd", locale)
        format.format(date)
    }
}

fun Long.toMonthDay3(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    return if (toMills().isCurrentYear()) {
        val format = SimpleDateFormat("MM.dd", locale)
        format.format(date)
    } else {
        val format = SimpleDateFormat("yyyy.MM.dd", locale)
        format.format(date)
    }
}

fun Long.toYearMonth(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    // No locale is passed, so SimpleDateFormat uses the default format locale, and the local
    // variable is not used.
    return SimpleDateFormat("yyyy-MM").format(date)
}

fun Long.toYearMonth2(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    return if (locale.language == "zh") {
        val format = SimpleDateFormat("yyyy年MM月", locale)
        format.format(date)
    } else {
        val format = SimpleDateFormat("yyyy-MM", Locale.ENGLISH)
        format.format(date)
    }
}

fun Long.toYearMonth3(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    return SimpleDateFormat("yyyy.MM").format(date)
}

/**
 * 时间戳转 yyyyMMddHHmmss 格式
 */
fun Long.toYmdHms(): String {
    val date = Date(toMills())
    // Gives a 14-digit string with no separators: 15 January 2024 17:39:35 local time becomes
    // "20240115173935".
    return SimpleDateFormat("yyyyMMddHHmmss").format(date)
}

fun Long.toHm(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    val format = SimpleDateFormat("HH:mm", locale)
    return format.format(date)
}

fun Long.toHms(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    val format = SimpleDateFormat("HH:mm:ss", locale)
    return format.format(date)
}

fun Long.toHhMmSs(): String {
    // The receiver is a duration in milliseconds, and hours are not capped at 24: 3_725_000 gives
    // "01:02:05".
    val hours = this / 1000 / 3600
    val minutes = this / 1000 % 3600 / 60
    val seconds = this / 1000 % 60
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}

fun Long.toYmdHm(): String {
    val locale = Locale.getDefault()
    val date = Date(toMills())
    val format = if (locale.language == "zh") {
        SimpleDateFormat("yyyy年MM月dd日 HH:mm", locale)
    } else {
        SimpleDateFormat("yyyy-MM-dd HH:mm", locale)
    }
    return format.format(date)
}

fun Long.millisToHoursRounded(): Double {
    // Rounds to one decimal place: 5_000_000 ms is 1.3889 h, which becomes round(13.889) = 14 and
    // then 1.4.
    val originValue = this.toDouble() / 3600000.0
    return kotlin.math.round(originValue * 10.0) / 10.0
}

fun Long.millisToHoursFormatted(): String {
    val originValue = this.toDouble() / 3600000.0
    val hours = kotlin.math.round(originValue * 10.0) / 10.0
    // Whole hours lose the decimal, so 7_200_000 gives "2"; otherwise "%.1f" uses the default
    // locale, so 5_400_000 gives "1.5".
    return if (hours % 1.0 == 0.0) {
        hours.toInt().toString()
    } else {
        String.format("%.1f", hours)
    }
}
fun Long.formatDurationMs(locale: java.util.Locale = Locale.getDefault()): String {
    // Only the language of the locale is used to choose between Chinese and English units.
    return if (locale.language == "zh") formatDurationZh(this) else formatDurationEn(this)
}

private fun formatDurationEn(durationMs: Long): String {
    // Anything under one minute reports zero minutes, and minutes are truncated, so 119_999 ms
    // gives "1 minute".
    if (durationMs < 60_000) {
        return "0 minute"
    }
    if (durationMs < 3_600_000) {
        val minutes = (durationMs / 60_000).toInt()
        return if (minutes == 1) "1 minute" else "$minutes minutes"
    }
    // Locale.US keeps a dot as the decimal separator so that removeSuffix can strip ".0":
    // 3_610_000 gives 1.0028, then "1.0", then "1 hour", and 5_400_000 gives "1.5 hours".
    val hours = durationMs / 3_600_000.0
    val formatted = String.format(Locale.US, "%.1f", hours).removeSuffix(".0")
    return if (formatted == "1") "1 hour" else "$formatted hours"
}

private fun formatDurationZh(durationMs: Long): String {
    if (durationMs < 60_000) {
        return "0 分钟"
    }
    if (durationMs < 3_600_000) {
        val minutes = (durationMs / 60_000).toInt()
        return "$minutes 分钟"
    }
    val hours = durationMs / 3_600_000.0
    // No singular form is needed, so 5_400_000 gives "1.5 小时" and 3_600_000 gives "1 小时".
    val formatted = String.format("%.1f", hours).removeSuffix(".0")
    return "$formatted 小时"
}

fun Long.dateWithCurrentTime(): Long {
    // Keeps the receiver's calendar date in the default zone and replaces its time of day with the
    // current hour, minute, second and millisecond; the receiver is taken as milliseconds.
    val currentCalendar = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
    val targetCalendar = Calendar.getInstance().apply { timeInMillis = this@dateWithCurrentTime }
    return targetCalendar.apply {
        set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE))
        set(Calendar.SECOND, currentCalendar.get(Calendar.SECOND))
        set(Calendar.MILLISECOND, currentCalendar.get(Calendar.MILLISECOND))
    }.timeInMillis
}

fun Long.toSmartTimeText(): String {
    val millis = toMills()
    val date = Date(millis)
    val pattern = when {
        // Today is checked before the current year because today is always in the current year;
        // today gives "14:05", an earlier day this year gives "01-15 14:05", and other years
        // include the year.
        millis.isToday() -> "HH:mm"
        millis.isCurrentYear() -> "MM-dd HH:mm"
        else -> "yyyy-MM-dd HH:mm"
    }
    return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
