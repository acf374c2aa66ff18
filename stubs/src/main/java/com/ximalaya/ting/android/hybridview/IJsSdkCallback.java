// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// answer of a JS-SDK api-list check.
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;

public interface IJsSdkCallback {
    void onSuccess(AuthorizedResult result);
}
