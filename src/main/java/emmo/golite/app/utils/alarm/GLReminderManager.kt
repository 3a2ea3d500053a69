/*
 * Turns stored reminder records into the next exact alarm for each one, plus a fixed weekly alarm
 * under id 9999. setAllReminder walks the opened records, scheduling the enabled ones and
 * cancelling the rest through GLAlarmHelper. It then adds the weekly alarm if the MMKV flag
 * "origin_reminder_enabled" is true. Each alarm fires once, so the next occurrence has to be
 * computed again after every firing, and GLReminderReceiver does this by calling setAllReminder.
 */
package emmo.golite.app.utils.alarm

import android.content.Context

import com.tencent.mmkv.MMKV

import emmo.golite.app.R
import emmo.golite.app.entity.db.ReminderRecord
import emmo.golite.app.utils.L
import emmo.golite.base.extensions.toHm

import java.util.Calendar

object GLReminderManager {

    fun setAllReminder(context: Context) {
        val list = ReminderRecord.openedRecordList
        for (i in list) {
            if (i.isEnable) {
                setSingleReminder(context, i)
            } else {
                cancelReminder(context, i)
            }
        }

        setOriginReminderIfNeeded(context)
    }

    /**
     * 设置原点提醒
     */
    fun setOriginReminder(context: Context) {
        val calendar = Calendar.getInstance()

        // 原点提醒，只有在Id9999是每周一9点通知
        calendar.timeInMillis = System.currentTimeMillis()
        // Setting DAY_OF_WEEK moves within the current Calendar week, whose first day follows the
        // default locale. For example, on Wednesday at 10:00 this lands on the past Monday at
        // 9:00, and the check below pushes it a week ahead.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // 本周一9点已过则顺延到下周
        if (calendar.timeInMillis <= System.currentTimeMillis()) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1)
        }

        GLAlarmHelper.setAlarm(
            context,
            9999,
            context.getString(R.string.origin_reminder_title),
            context.getString(R.string.origin_reminder_text),
            calendar.timeInMillis
        )
    }

    /**
     * 取消原点提醒
     */
    fun cancelOriginReminder(context: Context) {
        GLAlarmHelper.cancelAlarm(
            context,
            9999
        )
    }

    /**
     * 根据需要设置原点提醒
     */
    private fun setOriginReminderIfNeeded(context: Context) {
        val isOriginReminderOpen = MMKV.defaultMMKV().decodeBool("origin_reminder_enabled", false)
        if (isOriginReminderOpen) {
            setOriginReminder(context)
        }
    }

    /**
     * 根据一个数据库实体类设置单个的提醒时间
     */
    fun setSingleReminder(context: Context, reminderRecord: ReminderRecord) {
        // The record id is narrowed to Int and used as the alarm id, so cancelReminder has to
        // derive it the same way to hit the same PendingIntent.
        val remindId = reminderRecord.id.toInt()
        val remindTitle = reminderRecord.emoji  + " " + reminderRecord.title

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = reminderRecord.time
        // Only the hour and minute of the stored time are used, read in the default time zone, and
        // its date part is ignored.
        val targetHour = calendar.get(Calendar.HOUR_OF_DAY)
        val targetMin = calendar.get(Calendar.MINUTE)

        val targetTimeString = reminderRecord.time.toHm()

        var targetTimeL = 0L
        val weekdaysStr = reminderRecord.weekdays
        // An empty weekday string leaves targetTimeL at 0, so no alarm is set and no existing one
        // is cancelled.
        if (weekdaysStr.isNotEmpty()) {
            val thisWeek = getWeekdaysTimeList(targetHour, targetMin, weekdaysStr, 0)
            L.d("thisWeekTimes: $thisWeek")
            // The list is sorted ascending, so the first entry after now is the earliest remaining
            // slot. For example, "Mon,Wed" at 08:30 checked on Wednesday at 09:00 finds nothing
            // left this week and falls through to next Monday at 08:30.
            val thisW =
                thisWeek.firstOrNull { it > System.currentTimeMillis() } ?: 0L
            if (thisW == 0L) {
                val nextWeek = getWeekdaysTimeList(targetHour, targetMin, weekdaysStr, 1)
                L.d("nextWeekTimes: $nextWeek")
                val nextW = nextWeek.firstOrNull { it > System.currentTimeMillis() } ?: 0L
                targetTimeL = nextW
            } else {
                targetTimeL = thisW
            }
        }

        L.d("remind实体类：${reminderRecord},准备设置的提醒时间：$targetTimeL")

        if (targetTimeL > 0L) {
            GLAlarmHelper.setAlarm(
                context, remindId, remindTitle,
                targetTimeString,
                targetTimeL
            )
        }
    }

    /**
     * 根据一个数据库实体类取消单个的提醒时间
     */
    fun cancelReminder(context: Context, reminderRecord: ReminderRecord) {
        val remindId = reminderRecord.id.toInt()
        GLAlarmHelper.cancelAlarm(
            context, remindId
        )
    }

    /**
     * 毫秒时间戳
     */
    private fun getWeekdaysTimeList(targetHour: Int, targetMin: Int, string: String, extra: Int): List<Long> {
        val strings = string.split(",")
        val timestamps = mutableListOf<Long>()

        for (i in strings) {
            // The values follow Calendar's DAY_OF_WEEK numbering with Sunday as 1, and any
            // unrecognised token, including one with surrounding spaces, is treated as Sunday.
            val week = when (i) {
                "Mon" -> 2
                "Tue" -> 3
                "Wed" -> 4
                "Thu" -> 5
                "Fri" -> 6
                "Sat" -> 7
                "Sun" -> 1
                else -> 1
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // extra shifts the base date by whole weeks, 0 for this week and 1 for next, before
            // the weekday is fixed.
            calendar.add(Calendar.WEEK_OF_YEAR, extra)
            calendar.set(Calendar.DAY_OF_WEEK, week)
            calendar.set(Calendar.HOUR_OF_DAY, targetHour)
            calendar.set(Calendar.MINUTE, targetMin)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            timestamps.add(calendar.timeInMillis)
        }

        return timestamps.sortedBy { it }
    }

}
