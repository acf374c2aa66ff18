/*
 * Receives the asynchronous reply to a bind request sent by XmPushManager.bindApp and decides
 * whether to retry. A transport failure, or a reply whose JSON does not carry ret equal to 0, is
 * tracked as a bind failure for the provider. While that provider's retry counter on the manager
 * is below 3, a retry runnable is posted to the UI thread to call bindApp again after two minutes.
 * providerType 1 takes the Getui path and every other value the JPush path.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmpushservice.XmPushManager.PushErrorCallback;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAppCallback implements Callback {
        public final XmPushManager manager;
        public final int providerType;
        public final Context context;
        public final String regId;
        public final OkHttpClient httpClient;

        public BindAppCallback(XmPushManager manager, int providerType, Context context, OkHttpClient httpClient, String regId, PushErrorCallback callback) {
            this.manager = manager;
            this.providerType = providerType;
            this.context = context;
            this.httpClient = httpClient;
            this.regId = regId;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            String errorMsg = e == null ? "bindApp failure" : "bindApp failure : " + e.getMessage();
            if (providerType == 1) {
                ModuleTrackType.BIND_GETUI_APP_FAIL.trackMessage("XmPushManager", errorMsg);
                // Counter example: bindApp increments before each send, so after the third request
                // the counter reads 3, 3 < 3 is false, and only the track and warning remain.
                if (manager.getuiBindRetries.get() < 3) {
                    // The two-minute delay is 120 * 1000 milliseconds, and the runnable resends
                    // the same regId over the same client.
                    XmAppHelper.runOnUiThreadDelayed(new GetuiBindFailureRetry(this, providerType, context, httpClient, regId, null), 120 * 1000L);
                }
            } else {
                ModuleTrackType.BIND_JPUSH_APP_FAIL.trackMessage("XmPushManager", errorMsg);
                if (manager.jpushBindRetries.get() < 3) {
                    XmAppHelper.runOnUiThreadDelayed(new JPushBindFailureRetry(this, providerType, context, httpClient, regId, null), 120 * 1000L);
                }
            }
            Logger.w("XmPushManager", errorMsg);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody response1 = response.body();
            // string() consumes the body, so it is read exactly once here. A missing body becomes
            // the literal text "response is null", which is not JSON and so ends up on the error
            // path.
            String msg = response1 == null ? "response is null" : response1.string();
            // Success must be proven. An empty body, invalid JSON or a nonzero ret all leave error
            // true. optInt yields 0 when ret is absent, so a JSON object without ret counts as
            // success.
            boolean error = true;
            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(msg);
                    if (jsonObj.optInt("ret") == 0) {
                        error = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (error) {
                if (providerType == 1) {
                    if (manager.getuiBindRetries.get() < 3) {
                        XmAppHelper.runOnUiThreadDelayed(new GetuiBindResponseRetry(this, providerType, context, httpClient, regId, null), 120 * 1000L);
                    }
                    ModuleTrackType.BIND_GETUI_APP_FAIL.trackMessage("XmPushManager", "response " + msg);
                } else {
                    if (manager.jpushBindRetries.get() < 3) {
                        XmAppHelper.runOnUiThreadDelayed(new JPushBindResponseRetry(this, providerType, context, httpClient, regId, null), 120 * 1000L);
                    }
                    ModuleTrackType.BIND_JPUSH_APP_FAIL.trackMessage("XmPushManager", "response " + msg);
                }
            }
            Logger.d("XmPushManager", "bindApp response: " + msg);
        }
    }
