package com.ximalaya.ting.android.xmpushservice.model;

/**
 * JPush scenario (geofence) data handed to IXMJScenariosJCallBack; its callers read no member.
 */
public class XmJPushFenceIdInfo {
}
