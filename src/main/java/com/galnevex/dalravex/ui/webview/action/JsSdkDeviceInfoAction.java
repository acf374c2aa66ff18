/*
 * Answers a page's device-info request with the status bar height of the hosting activity, sent as
 * a string under statusBarHeight through the async callback; a JSON error gives a failed response
 * instead.
 */
package com.galnevex.dalravex.ui.webview.action;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.galnevex.dalravex.utils.DeviceUtil;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class JsSdkDeviceInfoAction extends BaseAction {

    /**
     * The value is kept across calls: when the container or its activity is null, the last
     * measured height is sent again, or 0.0 before any measurement.
     */
    private float statusBarHeight;

    @Override
    public void doAction(IHybridContainer container, JSONObject message, BaseJsSdkAction.AsyncCallback callback,
                         Component caller,String direction) {
        super.doAction(container, message, callback, caller,direction);
        JSONObject data = new JSONObject();
        try {
            if (container != null) {
                FragmentActivity activityContext = container.getActivityContext();
                if (activityContext != null) {
                    statusBarHeight = DeviceUtil.INSTANCE.getStatusBarHeight(activityContext);
                }
            }
            // Joining a float with a string gives its decimal text, so a height of 24 is sent as
            // "24.0".
            data.put("statusBarHeight", statusBarHeight + "");

            if (callback != null)
                callback.callback(NativeResponse.success(data));
        } catch (JSONException e) {
            // Reports code -1 with the exception message; with a null callback only the stack
            // trace is printed.
            if (callback != null)
                callback.callback(NativeResponse.fail(-1L, e.getMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
