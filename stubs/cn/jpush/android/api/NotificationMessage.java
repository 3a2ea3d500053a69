// Stand-in for JPush's NotificationMessage (JPush client not served here): a notification's
// content, built by JPushMessageReceiver from the broadcast's extras.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    /** The notification's extras, a JSON object string. */
    public String notificationExtras;

    @Override public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "', notificationExtras='" + notificationExtras + "'}";
    }
}
