// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the app's network hooks for the JS-SDK.
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

public interface IJsSdkNetworkAdapter {
    void requestCheckJsSdkApiList(ConfigArgs configArgs, IJsSdkCallback callback);

    String getAssetJsFilePath();

    boolean isInternalUrl(IJsSdkContainer container, String url);

    void doStaticUpload(IJsSdkContainer hybridContainer, String appId, String url, String function, long size,
                        NativeResponse nativeResponse);

    void postJsSdkActionError(String modelName, String errorInfo);
}
