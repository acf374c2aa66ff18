/*
 * Static string keys used with Getui local broadcasts and actions. The fields are non-final, so
 * any code can reassign them.
 */
package com.ximalaya.ting.android.xmpushservice;

public abstract class GetuiConstants {
    /**
     * Both permission strings start with a dot, so they are suffixes to be appended to another
     * name rather than complete names.
     */
    public static String permissionSend = ".XmGetuiLocalBroadCastReceiver.permission_send";
    public static String permissionReceive = ".XmGetuiLocalBroadCastReceiver.permission_receive";
    public static String getuiActionClass = "com.ximalaya.ting.android.xmpushservice.getui.XmGeTuiActionInMainService";
    public static String actionTypeKey = "XmGeTuiActionInMainServiceActionType";
    public static String clientIdKey = "clientid";
    public static String transmitMessageKey = "TransmitMessage";
    public static String receiveTitleKey = "receiveTitle";
    public static String receiveContentKey = "receiveContent";
}
