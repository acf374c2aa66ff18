// Stand-in for the JPush SDK's Xiaomi channel plugin (cn.jpush.android.service.PluginXiaomiPlatformsReceiver):
// it hands MiPush callbacks on to the JPush server; with no JPush server here it reports nothing.
package cn.jpush.android.service;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
}
