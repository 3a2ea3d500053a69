package emmo.golite.base.view.wheelpicker.utils

import java.util.Calendar

/**
 * Day and month boundaries in the device time zone, as millisecond timestamps.
 */
object DateUtils {

    /** Start of today (00:00:00.000). */
    val todayTime: Long
        get() = getDayStartByTime(System.currentTimeMillis())

    /** End of today (23:59:59.999). */
    val todayEndTime: Long
        get() = getDayEndByTime(System.currentTimeMillis())

    // Same value as todayTime; the JVM name keeps it apart from that property's getter.
    @JvmName("todayTimeMillis")
    fun getTodayTime(): Long = todayTime

    fun getDayStartByTime(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun getDayEndByTime(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }.timeInMillis

    /**
     * Start of the day that lies offset days from time's day; -1 is the day before.
     */
    fun getDayTimeWithOffset(time: Long, offset: Int): Long = Calendar.getInstance().apply {
        timeInMillis = getDayStartByTime(time)
        add(Calendar.DAY_OF_MONTH, offset)
    }.timeInMillis

    fun getMonthStartByTime(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = getDayStartByTime(time)
        set(Calendar.DAY_OF_MONTH, 1)
    }.timeInMillis

    fun getMonthEndByTime(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = getDayEndByTime(time)
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    }.timeInMillis

    /**
     * Start of the month that lies offset months from time's month.
     */
    fun getMonthWithOffset(time: Long, offset: Int): Long = Calendar.getInstance().apply {
        timeInMillis = getMonthStartByTime(time)
        add(Calendar.MONTH, offset)
    }.timeInMillis
}
