/*
 * Base for collectors that map string keys to Callables, each computing one device or app value.
 * The constructor takes the Application from the sdk core and lets the subclass fill keys and
 * callables; without an Application both stay empty, and getElements then returns an empty map.
 * getElements serves each known key from DeviceParamsManager's shared params when present,
 * otherwise through fetchElement. fetchElement runs the callable, stores the result in the shared
 * params unless the key is excluded, and records how long it took. initKeys and registerCallables
 * run from this constructor, before subclass field initializers, so subclasses must not depend on
 * their own fields there.
 */
package device;

import android.app.Application;
import android.os.SystemClock;

import androidx.collection.ArrayMap;

import xuid.XuidManager;
import app.xuid.util.Logger2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ElementCollector {
    public final String logTag;
    public final Map<String, Callable<String>> callables;
    public final CopyOnWriteArrayList<String> keys;
    /**
     * Last measured duration in milliseconds per key, guarded by synchronizing on the map itself.
     */
    public final Map<String, Long> timings;

    public abstract void initKeys();

    public abstract void registerCallables(Application app);

    public ElementCollector() {
        logTag = this.getClass().getSimpleName();
        callables = new ArrayMap<>();
        keys = new CopyOnWriteArrayList<>();
        timings = new ArrayMap<>();

        // Precondition: the core must already hold the Application when a collector is built;
        // otherwise this collector stays empty for good.
        Application app = XuidManager.getDefaultInstance().getApplication();
        if (app != null) {
            initKeys();
            registerCallables(app);
        } else {
            Logger2.logError(logTag, "Application is null!!!!!!!!");
        }
    }

    public String fetchElement(String k, Callable<String> c) {
        long start = SystemClock.elapsedRealtime();
        String value;
        try {
            value = c.call();
            DeviceParamsManager paramsManager = DeviceParamsManager.getInstance();
            // The exclusion check and the put happen under one lock on the manager, so an
            // exclusion cannot slip in between them.
            synchronized (paramsManager) {
                if (!paramsManager.excludedKeys.contains(k)) {
                    paramsManager.params.put(k, value);
                }
            }
            Logger2.debug(
                    logTag,
                    "get element * " + (k == null ? "null" : k) +
                            "  :  " +
                            value
            );
        } catch (Exception | LinkageError e) {
            // Also catches LinkageError, for native calls, and the NullPointerException thrown
            // when a listed key has no registered callable (c is null).
            Logger2.logError(logTag, e.getMessage());
            // A failed value is returned as "" but never stored in params, so the next getElements
            // call retries the callable.
            value = "";
        }

        long duration = SystemClock.elapsedRealtime() - start;
        // Calls slower than 100 ms are logged as warnings, and every duration is still recorded
        // below.
        if (duration > 100) {
            Logger2.logWarn(logTag, k + " runs " + duration + "ms");
        }

        synchronized (timings) {
            timings.put(k, duration);
        }
        return value;
    }

    /**
     * Returns null for a null list. Keys this collector does not list are skipped, so the map
     * holds only known keys. A key repeated in the list is normally fetched once, because the
     * first fetch stores its value in params.
     */
    public Map<String, String> getElements(List<String> targetKeys) {
        if (targetKeys == null) {
            Logger2.logError(logTag, "element list is null!!!!");
            return null;
        }

        Map<String, String> elements = new ArrayMap<>(targetKeys.size());
        for (String k : targetKeys) {
            if (!keys.contains(k)) {
                continue;
            }

            // Shared params act as a cache across collectors. Excluded keys are never stored, so
            // they are recomputed on every call.
            String element = (String) DeviceParamsManager.getInstance().params.get(k);
            if (element == null) {
                Callable<String> c = callables.get(k);
                elements.put(k, fetchElement(k, c));
            } else {
                elements.put(k, element);
            }
        }
        return elements;
    }
}
