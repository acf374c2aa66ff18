// Stand-in for the JPush SDK (cn.jpush.android.api): a notification message.
package cn.jpush.android.api;

/**
 * This stub keeps only the title, content and extras. The JPush class also has fields such as
 * msgId and notificationId.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}
