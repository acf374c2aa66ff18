// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the library's entry point; providers are registered by JsSdkInitProviderOrActions.
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.provider.JsSdkInitProviderOrActions;

public class HybridAPI {
    private static final HybridAPI INSTANCE = new HybridAPI();

    public static HybridAPI getInstance() {
        return INSTANCE;
    }

    /** Makes sure the provider table exists; the app's JsSdkInitProviderOrActions fills it. */
    public void initProviderOrActions() {
        JsSdkInitProviderOrActions.providers();
    }
}
