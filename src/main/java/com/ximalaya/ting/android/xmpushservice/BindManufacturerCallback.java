/*
 * Handles the reply to the manufacturer token bind request made by XmPushManager.bindManufacturer.
 * A transport failure, or a reply without ret 0, re-runs bindManufacturer on a worker thread after
 * two minutes while the manager's manufacturer counter is below 3. Once the counter reaches 3 the
 * failure is tracked instead of retried.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BindManufacturerCallback implements Callback {
        public final XmPushManager manager;
        public final Context context;
        public final ManufacturerType type;
        public final String token;

        public BindManufacturerCallback(XmPushManager manager, Context context, ManufacturerType type, String token) {
            this.manager = manager;
            this.context = context;
            this.type = type;
            this.token = token;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            String errorMsg = e == null ? "bindApp failure" : "bindManufacturerToken failure : " + e.getMessage();
            // 失败时 重试3次
            if (manager.manufacturerBindRetries.get() < 3) {
                // The retry goes back through bindManufacturer, which increments the counter
                // itself, so the first call plus its retries come to at most three requests.
                XmAppHelper.runOnOnWorkThreadDelayed(() -> manager.bindManufacturer(context, type, token), 120 * 1000L);
            }else {
                ModuleTrackType.BIND_MANUFACTURER_FAIL.trackMessage("XmPushManager", errorMsg);
            }
            Logger.w("XmPushManager", errorMsg);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody response1 = response.body();
            // A null body turns into non-JSON text and so counts as a failure below.
            String msg = response1 == null ? "response is null" : response1.string();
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
            // As in the app bind path, an empty body, unparsable JSON or a nonzero ret counts as
            // failure, while a missing ret reads as 0 and succeeds.
            if (error) {
                // 接口调用失败时 重试3次
                if (manager.manufacturerBindRetries.get() < 3) {
                    XmAppHelper.runOnOnWorkThreadDelayed(() -> manager.bindManufacturer(context, type, token), 120 * 1000L);
                } else {
                    ModuleTrackType.BIND_MANUFACTURER_FAIL.trackMessage("XmPushManager", msg);
                }
            }
            Logger.d("XmPushManager", "bindManufacturerToken response: " + msg);
        }
    }
