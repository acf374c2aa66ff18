package app.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.trace.config.TraceApi;

/**
 * Checks the params of a manual event and reports empty keys or values as "paramErr" (metaId and
 * the offending key as "oex"). The event is sent either way.
 */
public abstract class EventValidator {
    public static void validate(int metaId, String serviceId, Map params) {
        if (params == null) return;
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getKey() == null || TextUtils.isEmpty(entry.getKey().toString()) || entry.getValue() == null || TextUtils.isEmpty(entry.getValue().toString())) {
                Map<String, Object> metrics = new HashMap<>();
                metrics.put("metaId", metaId);
                metrics.put("serviceId", serviceId);
                metrics.put("oex", entry.getKey());
                TraceApi.getInstance().reportParamErr(metrics);
            }
        }
    }
}
