// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// one JS-SDK action.
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

public abstract class BaseAction {
    public void doAction(IHybridContainer container, JSONObject message, BaseJsSdkAction.AsyncCallback callback,
                         Component caller, String direction) {
    }

    public boolean needStatRunloop() {
        return true;
    }
}
