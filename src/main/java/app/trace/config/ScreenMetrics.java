/*
 * Caches the display size in static fields and hands out a process-wide event sequence number.
 * init must run with a usable Context before screenWidth and screenHeight hold real values,
 * because they stay 0 until then. The other static fields are shared slots that other code reads
 * and writes.
 */
package app.trace.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ScreenMetrics {

    public static int screenWidth;
    public static int screenHeight;
    public static List items = new ArrayList();
    public static long lastTime = 0;
    public static WeakReference contextRef = null;
    public static Integer cachedId = null;
    public static Integer cachedState = null;
    public static LruCache lruCache = new LruCache(10);
    public static long lastUpdate = 0;

    private static final java.util.concurrent.atomic.AtomicLong seq = new java.util.concurrent.atomic.AtomicLong();

    /** Sequence number of the next event of this process, starting at 1. */
    public static long nextSeq() {
        // incrementAndGet is atomic, so concurrent callers never receive the same number.
        return seq.incrementAndGet();
    }

    public static void init(Context context) {
        loadScreenSize(context);
    }

    public static long getTimestamp() {
        return 0;
    }

    /**
     * A null context or null resources returns early and leaves the previous values in place.
     * Those values are 0 if the size was never loaded.
     */
    public static void loadScreenSize(Context context) {
        if (context == null) return;
        Resources resources = context.getResources();
        if (resources == null) return;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }
}
