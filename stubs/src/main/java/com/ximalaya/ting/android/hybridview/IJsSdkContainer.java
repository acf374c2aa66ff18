// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// a container as seen by the JS-SDK network adapter.
package com.ximalaya.ting.android.hybridview;

public interface IJsSdkContainer {
}
