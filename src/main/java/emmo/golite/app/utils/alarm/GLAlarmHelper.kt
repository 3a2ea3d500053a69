/*
 * Schedules and cancels one-shot broadcasts to GLReminderReceiver through AlarmManager, keyed by
 * an integer alarm id that doubles as the PendingIntent request code. setAlarm packs the title and
 * text as extras, and cancelAlarm rebuilds a matching PendingIntent from the same receiver class
 * and id, since extras play no part in PendingIntent matching.
 */
package emmo.golite.app.utils.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object GLAlarmHelper {

    fun setAlarm(
        context: Context,
        alarmId: Int,
        notificationTitle: String,
        notificationText: String,
        timestamp: Long
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, GLReminderReceiver::class.java)
        intent.putExtra("notification_title",notificationTitle)
        intent.putExtra("notification_text",notificationText)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
        // so rescheduling an id also refreshes its text.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            alarmId,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        try {
            // Type 0 is RTC_WAKEUP, so the timestamp is wall-clock milliseconds and the device is
            // woken to deliver it.
            alarmManager.setExactAndAllowWhileIdle(0, timestamp, pendingIntent)
        } catch (e: SecurityException) {
            // 没有精确闹钟权限时退回到非精确闹钟
            alarmManager.setAndAllowWhileIdle(0, timestamp, pendingIntent)
            e.printStackTrace()
        }
    }

    fun cancelAlarm(
        context: Context,
        alarmId: Int
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, GLReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            alarmId,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        alarmManager.cancel(pendingIntent)
    }

    fun updateAlarm() {

    }

}
