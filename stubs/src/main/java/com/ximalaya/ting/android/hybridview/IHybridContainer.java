// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// what a JS-SDK action may ask of the page's container.
package com.ximalaya.ting.android.hybridview;

import androidx.fragment.app.FragmentActivity;

public interface IHybridContainer {
    void close();

    FragmentActivity getActivityContext();

    interface PageCallback {
        void onResult(Object result);
    }
}
