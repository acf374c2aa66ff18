/*
 * Reports SDK timing and request-tracking values as strings, using the same keys and callables
 * pattern as the other ElementCollector subclasses. Values come from fields on the shared
 * XuidManager instance. When the last send or receive time is still 0, it is loaded from default
 * SharedPreferences and written back to the manager, so later calls skip the lookup.
 */
package device;

import android.app.Application;

import app.xuid.util.SpUtils;
import xuid.XuidManager;

public class SdkStatusProvider extends ElementCollector {
    @Override
    public void initKeys() {
        keys.clear();
        keys.add("client_time");
        keys.add("sdk_init_time");
        keys.add("last_request_id");
        keys.add("last_send_time");
        keys.add("last_recv_time");

    }

    @Override
    public void registerCallables(Application application) {
        callables.clear();
        callables.put("client_time", this::getClientTime);
        callables.put("sdk_init_time", this::getSdkInitTime);
        callables.put("last_request_id", this::getLastRequestId);
        callables.put("last_send_time", this::getLastSendTime);
        callables.put("last_recv_time", this::getLastRecvTime);
        callables.put("get_params_used_time", this::getParamsUsedTime);
    }

    public final String getClientTime() {
        // The current wall-clock time in ms at the moment the value is collected.
        return String.valueOf(System.currentTimeMillis());
    }


    public final String getLastRecvTime() {
        XuidManager manager = XuidManager.getDefaultInstance();
        // A stored 0 means not yet loaded. Prefs are initialised on demand, and if that fails 0 is
        // kept, so the next call retries. Non-positive values are returned as "".
        if (manager.lastUpdateTime == 0) {
            try {
                SpUtils spUtils = SpUtils.getDefaultInstance();
                manager.lastUpdateTime = spUtils.prefs == null && !spUtils.initDefaultPrefs()
                        ? 0L : spUtils.prefs.getLong("k_lsrctm", 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager.lastUpdateTime > 0 ? String.valueOf(manager.lastUpdateTime) : "";
    }

    public String getLastRequestId() {
        XuidManager manager = XuidManager.getDefaultInstance();
        // A null session ID is returned as "".
        String requestId = manager.lastSessionId;
        if (requestId == null) requestId = "";
        return requestId;
    }

    public final String getParamsUsedTime() {
        return "";
    }

    public String getLastSendTime() {
        XuidManager manager = XuidManager.getDefaultInstance();
        if (manager.startTime == 0) {
            try {
                SpUtils spUtils = SpUtils.getDefaultInstance();
                // Same lazy load as getLastRecvTime, using the "k_lssdtm" preference.
                manager.startTime = spUtils.prefs == null && !spUtils.initDefaultPrefs()
                        ? 0L : spUtils.prefs.getLong("k_lssdtm", 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager.startTime > 0 ? String.valueOf(manager.startTime) : "";
    }

    public String getSdkInitTime() {
        XuidManager manager = XuidManager.getDefaultInstance();
        // initTime is never loaded from preferences, so this returns "" until the manager sets it.
        return manager.initTime > 0 ? String.valueOf(manager.initTime) : "";
    }


}
