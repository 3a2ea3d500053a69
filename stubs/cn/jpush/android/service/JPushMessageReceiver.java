// Stand-in for JPush's JPushMessageReceiver (JPush client not served here). No JPush connection
// delivers anything; a test (or adb) delivers a push as JPush would by broadcasting
//   action "cn.jpush.android.intent.RECEIVE_MESSAGE" (category = the package name is optional)
// with String extras:
//   custom message -> onMessage:       "message", "extra" (JSON object string, e.g.
//                                      {"pushExtras":"{...}"}), "title", "msg_id", "content_type"
//   notification   -> onNotifyMessageArrived, chosen when "notification_content" is present:
//                                      "notification_title", "notification_content", "extra", "msg_id"
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cn.jpush.android.intent.RECEIVE_MESSAGE".equals(intent.getAction())) return;
        if (intent.hasExtra("notification_content")) {
            NotificationMessage n = new NotificationMessage();
            n.msgId = intent.getStringExtra("msg_id");
            n.notificationTitle = intent.getStringExtra("notification_title");
            n.notificationContent = intent.getStringExtra("notification_content");
            n.notificationExtras = intent.getStringExtra("extra");
            onNotifyMessageArrived(context, n);
        } else {
            CustomMessage m = new CustomMessage();
            m.messageId = intent.getStringExtra("msg_id");
            m.title = intent.getStringExtra("title");
            m.message = intent.getStringExtra("message");
            m.contentType = intent.getStringExtra("content_type");
            m.extra = intent.getStringExtra("extra");
            onMessage(context, m);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) { }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) { }
}
