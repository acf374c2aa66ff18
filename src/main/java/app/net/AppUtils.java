/*
 * Static helpers that use reflection to find the process's ActivityThread and, through it, the
 * Application. They also read the advertising ID by binding to the identifier service and making a
 * raw binder call, and they build report endpoint URLs. A sensor manager and light sensor listener
 * are kept so they can be unregistered later. getApplication depends on getActivityThread, and
 * buildUrl picks a domain from the mutable urlSwitch field; all shared state sits in public static
 * fields that callers set directly.
 */
package app.net;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.xuid.util.Logger2;

import device.LightSensorListener;
import device.ServiceBinderWaiter;

import xuid.ServerConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class AppUtils {
    /**
     * Tries the non-public static field first and falls back to the public static method
     * currentActivityThread; returns null if both fail, with each failure only logged.
     */
    public static Object getActivityThread() {
        Object activityThread = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Field sCurrentActivityThread = activityThreadClass.getDeclaredField("sCurrentActivityThread");

            // The field is not public, so access checks must be disabled before reading it; a
            // static field is read with a null receiver.
            sCurrentActivityThread.setAccessible(true);
            activityThread = sCurrentActivityThread.get(null);
        } catch (Exception e) {
            Logger2.logError("AppUtil", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
        }
        if (activityThread == null) {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentActivityThread");
                activityThread = method.invoke(null);
            } catch (Exception e) {
                Logger2.logError("AppUtil", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
            }
        }
        return activityThread;
    }

    /**
     * Waits for a service connection, so on the main thread it returns a message string in place
     * of an ID rather than throwing; returns an empty string when binding fails.
     */
    public static String getAdvertisingId(Context context) throws PackageManager.NameNotFoundException, RemoteException, InterruptedException {
        // Check main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return "Cannot call in the main thread, You must call in the other thread";
        }

        // Check if the package is valid
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException when the Play Store package is absent, which aborts before
        // any binding is attempted.
        pm.getPackageInfo("com.android.vending", 0);

        ServiceBinderWaiter connection = new ServiceBinderWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            String id;
            try {
                // The binder may only be taken once per connection
                if (connection.retrieved) {
                    throw new IllegalStateException();
                }
                connection.retrieved = true;
                // Waits until the connection delivers the service binder; an interrupt surfaces as
                // InterruptedException, and unbinding still runs.
                IBinder binder = (IBinder) connection.binderQueue.take();
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token names the remote interface; transaction code 1 is then sent
                    // carrying only that token.
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    binder.transact(1, data, reply, 0);
                    // Rethrows a failure reported by the remote side before the string is read, so
                    // a failed call never yields an ID.
                    reply.readException();
                    id = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } finally {
                // Runs even when the transaction throws, so the binding never outlives this call.
                context.unbindService(connection);
            }
            return id;
        }
        return "";
    }

    /**
     * Even values, including 0, select the server domain; odd values select the tracking domain. A
     * negative odd value such as -1 gives -1 % 2 == -1, which is not 0, so it also selects the
     * tracking domain.
     */
    public static int urlSwitch = 0;

    public static String buildUrl(String event) {
        if (urlSwitch % 2 == 0) {
            return buildEndpoint(event, false);
        } else {
            return buildEndpoint(event, true);
        }
    }

    public static String buildEndpoint(String event, boolean useTrackingDomain) {
        StringBuilder url = new StringBuilder("https://");
        if (useTrackingDomain) {
            url.append(ServerConfig.trackingDomain);
        } else {
            url.append(ServerConfig.serverDomain);
        }
        url.append("/").append("xuid-server").append("/").append("v8").append("/");

        if ("open".equals(event)) {
            url.append("init");
        } else if ("report".equals(event)) {
            url.append("report");
        } else if ("trace".equals(event)) {
            url.append("tracking");
        }

        return url.toString();
    }


    /**
     * Returns null when no ActivityThread is found, when getApplication returns null, or when any
     * reflection step or the cast throws.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Object activityThread = getActivityThread();

            if (activityThread == null) {
                return null;
            }

            Method methodGetApplication = activityThreadClass.getMethod("getApplication");

            Object object = methodGetApplication.invoke(activityThread);
            if (object == null) {
                return null;
            }
            return (Application) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Assigned by callers outside this class; unregisterSensorListener clears both fields.
     */
    public static SensorManager sensorManager;
    public static LightSensorListener sensorListener;

    /**
     * Returns at once when no manager is held. Otherwise it removes the listener if one is set,
     * swallows any unregister failure, and always drops the manager reference.
     */
    public static void unregisterSensorListener() {
        if (sensorManager == null) {
            return;
        }
        try {
            if (sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
                sensorListener = null;
            }
        } catch (Exception e) {
            // ignored
        }
        sensorManager = null;
    }

}
