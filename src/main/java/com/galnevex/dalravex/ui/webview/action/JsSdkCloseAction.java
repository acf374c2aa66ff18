/*
 * Lets a web page close the hybrid container that hosts it. The base action handling runs first,
 * and then the container is closed if one was supplied.
 */
package com.galnevex.dalravex.ui.webview.action;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public final class JsSdkCloseAction extends BaseAction {
    @Override
    public void doAction(IHybridContainer container, JSONObject message, BaseJsSdkAction.AsyncCallback callback,
                         Component caller,String direction) {
        super.doAction(container, message, callback, caller,direction);
        // With a null container only the base handling runs, and this method sends no callback.
        if (container != null)
            container.close();
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
