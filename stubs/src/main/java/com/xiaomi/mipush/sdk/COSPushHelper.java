// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.COSPushHelper): turns a vendor-channel
// click intent (extra "content") into the MiPushMessage under "key_message".
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class COSPushHelper {
    public static void convertMessage(Intent intent) {
        if (intent == null || intent.hasExtra("key_message") || !intent.hasExtra("content")) return;
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        intent.putExtra("key_message", message);
    }
}
