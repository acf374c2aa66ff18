/*
 * Keeps a global paused flag for activity tracing, with a main-thread Handler that clears it after
 * a delay. pauseTracking sets the flag and cancels any pending unpause, and resumeTrackingDelayed
 * clears the flag 300 ms later through message 1. Because of this, a pause that comes in during
 * that window wins over the earlier resume. The other static maps, the Gson instance and the batch
 * size are shared state kept here.
 */
package app.trace.config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ActivityTraceController {

    public static boolean isPaused = false;
    public static Handler handler;

    public static Map pendingEvents = new ConcurrentHashMap();
    public static Gson gson = new GsonBuilder().create();
    public static Map cacheMap = new ConcurrentHashMap();
    public static Map eventMap = new ConcurrentHashMap();
    public static int batchSize = 100;
    public static Field reflectField = null;

    public static boolean setPaused(boolean paused) {
        isPaused = paused;
        return paused;
    }

    /**
     * Removing message 1 cancels an unpause queued by an earlier resume, so the flag cannot be
     * cleared behind this pause.
     */
    public static void pauseTracking(Intent intent) {
        isPaused = true;
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    public static void resumeTrackingDelayed(Intent intent) {
        // Resume does nothing unless tracing is paused, so calling it twice while unpaused queues
        // nothing.
        if (!isPaused) return;
        if (handler == null) {
            // The handler is created lazily on the main looper, so handleMessage and the flag
            // reset always run on the main thread, whichever thread calls resume.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) setPaused(false);
                }
            };
        }
        // The flag stays true for 300 ms. Each resume made while paused queues one more message 1,
        // and the first of them to arrive clears the flag.
        handler.sendEmptyMessageDelayed(1, 300);
    }
}
