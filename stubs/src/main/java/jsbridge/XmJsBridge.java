// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the JavaScript interface through which a page calls a JS-SDK action, e.g.
// xmJsBridge.call("nav", "close", "{}", "cb1"); the answer goes to window.xmJsBridgeCallback(callbackId, response).
package jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;
import com.ximalaya.ting.android.hybridview.provider.JsSdkInitProviderOrActions;

import org.json.JSONObject;

public class XmJsBridge {
    private final HybridView hybridView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public XmJsBridge(HybridView hybridView) {
        this.hybridView = hybridView;
    }

    @JavascriptInterface
    public void call(final String provider, final String action, final String params, final String callbackId) {
        mainHandler.post(() -> dispatch(provider, action, params, callbackId));
    }

    void dispatch(String provider, String action, String params, String callbackId) {
        try {
            Class<? extends BaseJsSdkProvider> providerClass = JsSdkInitProviderOrActions.providers().get(provider);
            Class<? extends BaseAction> actionClass =
                    providerClass == null ? null : providerClass.newInstance().getAction(action);
            if (actionClass == null) {
                answer(callbackId, NativeResponse.fail(-1L, "no action " + provider + "." + action));
                return;
            }
            JSONObject message = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            actionClass.newInstance().doAction(hybridView.getContainer(), message,
                    response -> answer(callbackId, response), null, "");
        } catch (Exception e) {
            answer(callbackId, NativeResponse.fail(-1L, e.getMessage()));
        }
    }

    private void answer(String callbackId, NativeResponse response) {
        if (callbackId == null) return;
        String js = "window.xmJsBridgeCallback && window.xmJsBridgeCallback(" + JSONObject.quote(callbackId) + ","
                + response.toJson() + ")";
        mainHandler.post(() -> hybridView.getWebView().evaluateJavascript(js, null));
    }
}
