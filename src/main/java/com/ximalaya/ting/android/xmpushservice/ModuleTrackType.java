/*
 * Tracking event types for push initialisation and binding, each with a fixed numeric code, plus
 * UNKNOWN at -1. trackMessage reports the constant it is called on to
 * XmPushManager.notifyInitCallbacks.
 */
package com.ximalaya.ting.android.xmpushservice;

 public enum ModuleTrackType {
     INIT_FAIL(1002),
     REGISTER_PUSH_SDK_FAIL(1004),
     BIND_XIAOMI_APP_FAIL(1006),
     BIND_GETUI_APP_FAIL(1007),
     BIND_APP_SUCC(1008),
     BIND_XIAOMI_LOG(1009),
     BIND_GETUI_LOG(1010),
     BIND_MANUFACTURER_FAIL(1011),
     BIND_MANUFACTURER_HUAWEI_FAIL(1012),
     BIND_MANUFACTURER_XIAOMI_FAIL(1013),
     BIND_MANUFACTURER_OPPO_FAIL(1014),
     BIND_MANUFACTURER_VIVO_FAIL(1015),
     BIND_MANUFACTURER_JPUSH(1016),
     BIND_JPUSH_APP_FAIL(1017),
     BIND_JPUSH_MANUFACTURER_MANI_TIMES(1018),
     UNKNOWN(-1);
     public final int code;

     private ModuleTrackType(int code) {
         this.code = code;
     }

     public int getCode() {
         return this.code;
     }

     public void trackMessage(String operateId, String message) {
         // The text is built as operateId + " : " + message, so trackMessage("op", "timeout")
         // sends "op : timeout"; a null argument appears as the text "null".
         XmPushManager.getInstance().notifyInitCallbacks(this, operateId + " : " + message);
     }
 }
