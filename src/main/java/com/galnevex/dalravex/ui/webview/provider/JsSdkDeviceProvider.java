/*
 * Registers the device-info action under the name getDeviceInfo, so a page's call to that name is
 * served by JsSdkDeviceInfoAction.
 */
package com.galnevex.dalravex.ui.webview.provider;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;
import com.galnevex.dalravex.ui.webview.action.JsSdkDeviceInfoAction;

import androidx.annotation.Keep;

@Keep
public final class JsSdkDeviceProvider extends BaseJsSdkProvider {
    public JsSdkDeviceProvider() {
        addAction("getDeviceInfo", JsSdkDeviceInfoAction.class);
    }
}
