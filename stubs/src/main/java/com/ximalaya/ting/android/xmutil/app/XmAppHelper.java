// Stand-in for the maker's absent utility library (xmutil): XmAppHelper (application, top activity,
// foreground/background listeners, main and worker thread helpers).
package com.ximalaya.ting.android.xmutil.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmAppHelper {
    private static Application application;
    private static WeakReference<Activity> topActivity;
    private static int startedCount;
    private static final List<IOnAppStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workHandler;

    /** Takes the application and starts following its activities; the first call wins. */
    public static synchronized void init(Application app) {
        if (application != null || app == null) return;
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { topActivity = new WeakReference<>(a); }
            public void onActivityStarted(Activity a) {
                if (startedCount++ == 0) for (IOnAppStatusChangedListener l : listeners) l.onForeground(a.getIntent());
            }
            public void onActivityResumed(Activity a) { topActivity = new WeakReference<>(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) {
                if (--startedCount == 0) for (IOnAppStatusChangedListener l : listeners) l.onBackground(a.getIntent());
            }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** The application of this process; read from the framework when init was not called. */
    public static Application getApplication() {
        if (application == null) {
            try {
                init((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (Exception ignored) {
            }
        }
        return application;
    }

    public static Activity getTopActivity() {
        getApplication();
        return topActivity == null ? null : topActivity.get();
    }

    public static void registerAppStatusChangedListener(IOnAppStatusChangedListener listener) {
        getApplication();
        if (listener != null) listeners.add(listener);
    }

    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else mainHandler.post(r);
    }

    public static void runOnUiThreadDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void runOnWorkThread(Runnable r) {
        workHandler().post(r);
    }

    public static void runOnOnWorkThreadDelayed(Runnable r, long delayMillis) {
        workHandler().postDelayed(r, delayMillis);
    }

    private static synchronized Handler workHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("xm-work");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }
}
