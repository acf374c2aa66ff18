// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the events a hosting view answers for its HybridView.
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.view.View;

import com.ximalaya.ting.android.hybridview.view.TitleViewInterface;

import org.json.JSONObject;

import java.util.Set;

public class HybridContainerHelper {
    public interface AsyncCallback {
        void callback(NativeResponse response);
    }

    public interface ContainerEventHandler {
        NativeResponse startPage(Intent intent);

        void startPageForResult(Intent intent, IHybridContainer.PageCallback callback);

        boolean back(boolean onlyCallback);

        boolean backWithPageKey(boolean onlyCallback, String pageKey);

        void close();

        View getContentView();

        NativeResponse onHybridActionCall(String action, JSONObject params);

        TitleViewInterface getTitleView();

        void registerLifeCycleListener(ILifeCycleListener listener);

        void removeLifeCycleListener(ILifeCycleListener listener);

        Set<ILifeCycleListener> getLifeCycleListeners();

        void onHybridActionAsyncCall(String action, JSONObject params, AsyncCallback callback);

        void postMessage(String action);

        void jsReadyEvent(boolean isReady);
    }
}
