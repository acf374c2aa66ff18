/*
 * Passes debug trace events and an on/off switch through a broadcast receiver that only this app's
 * broadcasts reach. sendEvent stamps each event with its send time, and onReceive forwards new
 * events to LogMonitor in the main process only. A toggle broadcast sets LogMonitor's trace flag
 * instead.
 */
package com.ximalaya.ting.android.xmlog.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.ProcessUtil;

import logging.LogMonitor;

public class DebugEventBroadcast extends BroadcastReceiver {

    private static final String EVENT_ACTION  = "DEBUG_TRACE_EVENT_ACTION";
    private static final String TOGGLE_ACTION = "DEBUG_TRACE_TOGGLE_ACTION";

    public static DebugEventBroadcast instance = null;

    public long lastEventTime = 0;

    /**
     * Returns early once a receiver exists, so repeated calls in the same process do not register
     * a second receiver.
     */
    public static void register(Context context) {
        if (instance != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EVENT_ACTION);
        intentFilter.addAction(TOGGLE_ACTION);

        instance = new DebugEventBroadcast();
        // From Android 13 on, the not-exported flag keeps broadcasts from other apps out of this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(instance, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(instance, intentFilter);
        }
    }

    public static void sendEvent(Context context, String event) {
        Intent broadcast = new Intent(EVENT_ACTION);
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("data", event);
        // The nanoTime stamp serves as the event's identity for duplicate detection in onReceive;
        // a missing stamp reads there as -1.
        broadcast.putExtra("time", System.nanoTime());
        context.sendBroadcast(broadcast);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        long time = intent.getLongExtra("time", -1);

        if (EVENT_ACTION.equals(action)) {
            if (!ProcessUtil.isMainProcess(context)) {
                return;
            }
            String event = intent.getStringExtra("data");
            // skip an event that was already handled
            if (!TextUtils.isEmpty(event) && lastEventTime != time) {
                LogMonitor.onDebugEvent(event);
                // Updated only after a non-empty event is logged, so only a repeat of the last
                // logged stamp is skipped. For example, stamps 100, 100 and 200 log the first and
                // third events.
                lastEventTime = time;
            }
        } else if (TOGGLE_ACTION.equals(action)) {
            // A toggle broadcast with no enable extra turns tracing off.
            boolean enable = intent.getBooleanExtra("enable", false);
            LogMonitor.debugTraceEnabled = enable;
        }
    }

}
