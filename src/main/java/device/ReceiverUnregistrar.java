/*
 * One battery receiver is shared by the whole process. register attaches it to the first non-null
 * context and ignores later calls until unregisterReceiver detaches it, so it is registered at
 * most once at a time. Both methods lock on the class, so they cannot interleave.
 */
package device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电量采样: a battery receiver registered at init and unregistered before the init request;
 * counterA = level, counterB = status, valueB = temperature (tenths of a degree).
 */
public abstract class ReceiverUnregistrar {
    public static volatile int counterA;
    public static volatile int counterB;
    public static volatile int valueB;
    public static Context registeredContext;

    public static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0.
            counterA = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            counterB = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            valueB = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
    };

    public static synchronized void register(Context context) {
        if (context == null || registeredContext != null) return;
        registeredContext = context;
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is delivered
        // soon after registering.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static synchronized void unregisterReceiver() {
        if (registeredContext == null) return;
        // A failure to unregister is swallowed and the context is cleared anyway, so a later
        // register can go ahead.
        try {
            registeredContext.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        registeredContext = null;
    }
}
