/*
 * Registers the close action under the name close, so a page's close call is handled by
 * JsSdkCloseAction.
 */
package com.galnevex.dalravex.ui.webview.provider;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;
import com.galnevex.dalravex.ui.webview.action.JsSdkCloseAction;

import androidx.annotation.Keep;

@Keep
public final class JsSdkNavProvider extends BaseJsSdkProvider {
    public JsSdkNavProvider() {
        addAction("close", JsSdkCloseAction.class);
    }
}
