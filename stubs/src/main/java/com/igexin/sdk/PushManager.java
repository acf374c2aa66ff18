// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). There is no push server here, so no
// client id is ever assigned; a test delivers messages with deliverTransmit / deliverNotification,
// which run through the app's GTIntentService (found among the services of the app's manifest) as
// the SDK would. Notifications whose content is in the filter list are dropped, as the SDK does.
package com.igexin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private final List<String> filterContents = new ArrayList<>();
    private IUserLoggerInterface logger;
    private boolean initialized;

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Only sets a flag and logs, unlike Getui's initialize, which starts the push service and
     * registers with its server.
     */
    public synchronized void initialize(Context context) {
        initialized = true;
        log("initialize " + context.getPackageName());
    }

    /**
     * Always null in this stub; Getui's getClientid gives the client id once the device has
     * registered.
     */
    public String getClientid(Context context) {
        return null;
    }

    public boolean setSilentTime(Context context, int beginHour, int duration) {
        log("silent time " + beginHour + "+" + duration + "h");
        return beginHour >= 0 && beginHour < 24 && duration >= 0 && duration < 24;
    }

    public synchronized boolean setNotificationFilterList(Context context, List<GTNotificationMessage> list) {
        filterContents.clear();
        for (GTNotificationMessage m : list) filterContents.add(m.getContent());
        return true;
    }

    /**
     * Only logs and checks the ids for null; Getui sends the feedback to its server.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        log("feedback " + taskId + "/" + messageId + "/" + actionId);
        return taskId != null && messageId != null;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /** Throws when the app's manifest declares no GTIntentService. */
    public void checkManifest(Context context) throws Exception {
        findIntentService(context);
    }

    /** The app reaches it through reflection; no push server here opens the activity. */
    private void registerPushActivity(Context context, Class<? extends Activity> activity) {
    }

    /** A pass-through message arrives from the push server. */
    public static void deliverTransmit(Context context, byte[] payload) throws Exception {
        instance.requireInit();
        instance.findIntentService(context).onReceiveMessageData(context, new GTTransmitMessage(payload));
    }

    /** A notification arrives; returns false when the filter list drops it. */
    public static boolean deliverNotification(Context context, String title, String content) throws Exception {
        instance.requireInit();
        synchronized (instance) {
            if (instance.filterContents.contains(content)) {
                instance.log("notification filtered: " + content);
                return false;
            }
        }
        GTNotificationMessage msg = new GTNotificationMessage();
        msg.setTitle(title);
        msg.setContent(content);
        msg.setPkgName(context.getPackageName());
        instance.findIntentService(context).onNotificationMessageArrived(context, msg);
        return true;
    }

    private void requireInit() {
        if (!initialized) throw new IllegalStateException("PushManager not initialized");
    }

    private GTIntentService findIntentService(Context context) throws Exception {
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        if (services != null) {
            for (ServiceInfo info : services) {
                Class<?> c;
                try {
                    c = Class.forName(info.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (GTIntentService.class.isAssignableFrom(c)) {
                    return (GTIntentService) c.getDeclaredConstructor().newInstance();
                }
            }
        }
        throw new IllegalStateException("no GTIntentService declared in the manifest");
    }

    private void log(String msg) {
        if (logger != null) logger.log(msg); else Log.d("GTPushManager", msg);
    }
}
