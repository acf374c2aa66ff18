// Stand-in for the JPush SDK (cn.jpush.android.service.WakedResultReceiver): the app's receiver of
// the SDK's wake-up results. The SDK's broadcast carries the wake type (extra "wakeType").
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(context, intent.getIntExtra("wakeType", 0));
    }

    public void onWake(Context context, int wakeType) {
    }
}
