// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the callback through which an action answers the page.
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.NativeResponse;

public class BaseJsSdkAction {
    public interface AsyncCallback {
        void callback(NativeResponse response);
    }
}
