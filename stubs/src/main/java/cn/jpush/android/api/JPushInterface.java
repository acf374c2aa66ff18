// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). No push server here, so no
// registration id is ever assigned.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here. In JPush it keeps notifications from sounding or vibrating during the
     * given period.
     */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
