// Stand-in for the Xiaohongshu share SDK's registration callback (vendor SDK, not served).
package com.lorvodex.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception e);
}
