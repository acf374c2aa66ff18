// Stand-in for the Xiaohongshu share SDK entry point (vendor SDK, not served): registration is
// local and succeeds; a note can't be handed to the Xiaohongshu app here, so a share reports an
// error to the share callback.
package com.lorvodex.xhssharesdk.core;

import android.content.Context;

import com.lorvodex.xhssharesdk.callback.XhsShareCallback;
import com.lorvodex.xhssharesdk.callback.XhsShareRegisterCallback;
import com.lorvodex.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.lorvodex.xhssharesdk.model.sharedata.XhsNote;

import java.util.UUID;

public class XhsShareSdk {
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (shareCallback != null) {
            shareCallback.onError2(sessionId, -1, -1, "Xiaohongshu SDK unavailable", null);
        }
        return sessionId;
    }
}
