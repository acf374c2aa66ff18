/*
 * Three-method callback: two methods deliver an error code, a message and an XmJPushFenceIdInfo,
 * with onFenceIdInfo also passing a fenceIds string; the third reports only an error code and
 * message.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.ximalaya.ting.android.xmpushservice.model.XmJPushFenceIdInfo;

public interface IXMJScenariosJCallBack {
    void onScenarios(Context context, int errorCode, String errorMsg, XmJPushFenceIdInfo data);

    void onFenceIdInfo(Context context, int errorCode, String errorMsg, String fenceIds, XmJPushFenceIdInfo scenarios);

    void onScenariosError(Context context, int errorCode, String errorMsg);
}
