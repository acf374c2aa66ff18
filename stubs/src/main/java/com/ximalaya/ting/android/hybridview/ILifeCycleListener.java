// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// page lifecycle listener registered with the container.
package com.ximalaya.ting.android.hybridview;

public interface ILifeCycleListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy(HybridView hybridView);

    boolean onBack();
}
