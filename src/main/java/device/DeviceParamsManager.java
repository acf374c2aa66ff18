/*
 * Process-wide singleton that answers device-element lookups by handing them to an ordered list of
 * collectors, each of which owns a set of keys and one callable per key. getParam asks the first
 * collector that lists the key and returns the cached value from params unless fresh is set.
 * getParams merges what every collector returns for a list of keys. The constructor sets the
 * excluded keys and the collector order before any lookup can run.
 */
package device;

import android.app.Application;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备参数: the collectors of every element and the cache of collected values.
 */
public class DeviceParamsManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile DeviceParamsManager instance;
    public final Map<String, Object> params = new ConcurrentHashMap<>();
    public final List<String> excludedKeys = new CopyOnWriteArrayList<>();
    public final List<ElementCollector> collectors = new CopyOnWriteArrayList<>();

    public static DeviceParamsManager getInstance() {
        if (instance == null) {
            synchronized (DeviceParamsManager.class) {
                // Checked again under the lock so that two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    instance = new DeviceParamsManager();
                }
            }
        }
        return instance;
    }

    private DeviceParamsManager() {
        // values that change per request or per id are never cached
        excludedKeys.add("request_id");
        excludedKeys.add("xuid");
        excludedKeys.add("fp");
        excludedKeys.add("lfp");
        excludedKeys.add("client_time");
        // The order decides the results: getParam stops at the first collector that lists a key,
        // and in getParams a later collector's value for a shared key replaces an earlier one.
        collectors.add(new IdCollector());
        collectors.add(new AppInfoCollector());
        collectors.add(new DeviceInfoCollector());
        collectors.add(new DeviceInfoProvider());
        collectors.add(new SdkStatusProvider());
    }

    /** One element; fresh re-reads it even when a value is cached. "" when no collector has it. */
    public String getParam(String key, boolean fresh) {
        for (ElementCollector collector : collectors) {
            if (collector.keys.contains(key)) {
                Object cached = params.get(key);
                // The cached value is cast to String, so anything stored under these keys must be
                // a String. With fresh set, the cache is skipped even when it holds a value.
                if (!fresh && cached != null) {
                    return (String) cached;
                }
                return collector.fetchElement(key, collector.callables.get(key));
            }
        }
        return "";
    }

    public Map<String, String> getParams(List<String> keys) {
        Map<String, String> result = new ArrayMap<>();
        if (keys == null) {
            return result;
        }
        for (ElementCollector collector : collectors) {
            Map<String, String> elements = collector.getElements(keys);
            // A collector that returns null is skipped rather than failing the whole lookup.
            if (elements != null) {
                result.putAll(elements);
            }
        }
        return result;
    }

    /** The ids and request state kept by the sdk itself. */
    public static class IdCollector extends ElementCollector {
        @Override
        public void initKeys() {
            keys.clear();
            keys.add("xuid");
            keys.add("fp");
            keys.add("lfp");
            keys.add("install_id");
            keys.add("request_id");
            keys.add("device_id");
            keys.add("action");
            keys.add("ch_code");
            keys.add("new_channel_id");
        }

        @Override
        public void registerCallables(Application app) {
            // Keys and callables are both cleared before they are filled, so running setup again
            // replaces entries instead of adding duplicates. The lambdas read store and core when
            // they are invoked, so each fetch sees current values.
            callables.clear();
            final XuidManager store = XuidManager.getInstance();
            final xuid.XuidManager core = xuid.XuidManager.getDefault();
            callables.put("xuid", () -> store.xuInfo.getXuid());
            callables.put("fp", () -> store.xuInfo.getFp());
            callables.put("lfp", () -> store.xuInfo.getLfp());
            callables.put("install_id", store::getInstallId);
            // A null session id or status comes back as "" rather than null.
            callables.put("request_id", () -> core.lastSessionId == null ? "" : core.lastSessionId);
            callables.put("device_id", () -> store.optionProvider == null ? "" : store.optionProvider.getDeviceId());
            callables.put("action", () -> core.status == null ? "" : core.status);
            // ch_code and new_channel_id both read the "ch_code" extra, so they always return the
            // same value, or "" when the extra is absent.
            callables.put("ch_code", () -> core.extraParams.containsKey("ch_code") ? core.extraParams.get("ch_code") : "");
            callables.put("new_channel_id", () -> core.extraParams.containsKey("ch_code") ? core.extraParams.get("ch_code") : "");
        }
    }
}
