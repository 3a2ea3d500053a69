/*
 * Receives the alarm broadcasts from GLAlarmHelper and turns each one into a notification on the
 * "reminder" channel. onReceive reads the title and text extras and makes sure the channel exists.
 * sendNotification then reschedules every reminder through GLReminderManager before posting a
 * notification that opens the app's launch activity.
 */
package emmo.golite.app.utils.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import emmo.golite.app.R

class GLReminderReceiver: BroadcastReceiver() {

    val CHANNEL_ID = "reminder"
    val CHANNEL_NAME = "reminder"
    val CHANNEL_DES = "GoLite Reminder"
    /**
     * Seeded from the clock truncated to Int and incremented after each post, so successive
     * notifications from this instance get distinct ids instead of replacing one another.
     */
    var notificationId = System.currentTimeMillis().toInt()

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            // getString returns "" when the key is missing, so the "GoLite" fallback applies only
            // when the intent or its extras are null. A null text skips the notification
            // altogether.
            val notificationTitle = intent?.extras?.getString("notification_title", "") ?: "GoLite"
            val notificationText = intent?.extras?.getString("notification_text", "")
            createNotificationChannel(context)
            if (notificationText != null) {
                sendNotification(context, notificationTitle, notificationText)
            }
        }
    }

    private fun createNotificationChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = CHANNEL_DES
        }

        // 将通知渠道添加到通知管理器
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun sendNotification(
        context: Context,
        notificationTitle: String,
        notificationText: String
    ) {
        // Rescheduling happens before posting. At firing time the fired slot is no longer later
        // than now, so setSingleReminder picks the following occurrence.
        GLReminderManager.setAllReminder(context)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(notificationTitle).setContentText(notificationText).setPriority(
            NotificationCompat.PRIORITY_DEFAULT
        ).setAutoCancel(true)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent, // 点击通知后打开的 Intent
            PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        val notificationManager = NotificationManagerCompat.from(context)
        try {
            notificationManager.notify(notificationId, builder.build())
        } catch (se: SecurityException) {
            // A SecurityException from notify is only logged, and the id still advances below.
            se.printStackTrace()
        }
        notificationId++
    }

}
