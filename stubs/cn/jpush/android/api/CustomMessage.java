// Stand-in for JPush's CustomMessage (JPush client not served here): a custom (pass-through)
// message, built by JPushMessageReceiver from the broadcast's extras.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String contentType;
    /** The message's extras, a JSON object string. */
    public String extra;

    @Override public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
