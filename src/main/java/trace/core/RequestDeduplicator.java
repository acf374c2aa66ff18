/*
 * Marks event data maps as duplicate views or not by writing isDuplicateView as 1 or 0. It also
 * prefixes xmRequestId with the session id from TraceApi's trace config. filterDuplicate builds a
 * key from request id, position, content id and content type, and checks it against a bounded FIFO
 * queue of keys already seen. normalizeRequestId applies only the prefix. One instance is shared
 * through a double-checked lazy getter.
 */
package trace.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import app.trace.config.TraceApi;

public class RequestDeduplicator {

    public static RequestDeduplicator instance;
    /**
     * Once the queue holds more keys than this, trimQueue evicts the oldest ones.
     */
    public int maxQueueSize = 100000;
    public Queue queue = new LinkedList();
    public Context context;
    /**
     * Reusable buffer, emptied with setLength(0) after each key is built; filterDuplicate, its
     * user, is synchronized.
     */
    public StringBuilder keyBuilder = new StringBuilder();

    public RequestDeduplicator(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is kept; later contexts are ignored.
     */
    public static RequestDeduplicator getInstance(Context context) {
        if (null == instance) {
            synchronized (RequestDeduplicator.class) {
                if (null == instance) {
                    instance = new RequestDeduplicator(context);
                }
            }
        }
        return instance;
    }

    public final void trimQueue() {
        while (queue.size() > maxQueueSize) {
            queue.remove();
        }
    }

    /**
     * An explicit isDuplicate marks the map as duplicate and prefixes any request id. Otherwise,
     * an id that already contains the session id counts as a repeat. A content id and a content
     * type are required, with the xm-prefixed keys tried first. An exploreArea below 50 marks a
     * duplicate, and so does an unparsable one, which counts as 0.
     */
    public synchronized void filterDuplicate(boolean isDuplicate, int position, Map data) {
        if (null == data || data.isEmpty()) {
            return;
        }
        if (TraceApi.getInstance().getTraceConfig() == null) {
            return;
        }
        String xmRequestId = (String) data.get("xmRequestId");
        if (isDuplicate) {
            data.put("isDuplicateView", "1");
            if (!TextUtils.isEmpty(xmRequestId)) {
                data.put("xmRequestId", TraceApi.getInstance().getTraceConfig().getSessionId() + "|" + xmRequestId);
            }
            return;
        } else {
            if (TextUtils.isEmpty(xmRequestId)) {
                return;
            }
            // requestId已包含sessionId，视为重复
            if (xmRequestId.contains(TraceApi.getInstance().getTraceConfig().getSessionId())) {
                data.put("isDuplicateView", "1");
                return;
            }
        }
        String xmContentId = (String) data.get("xmContentId");
        if (TextUtils.isEmpty(xmContentId)) {
            xmContentId = (String) data.get("contentId");
        }
        String xmContentType = (String) data.get("xmContentType");
        if (TextUtils.isEmpty(xmContentType)) {
            xmContentType = (String) data.get("contentType");
        }
        if (TextUtils.isEmpty(xmContentId) || TextUtils.isEmpty(xmContentType)) {
            return;
        }
        if (data.containsKey("exploreArea")) {
            String exploreArea = (String) data.get("exploreArea");
            if (!TextUtils.isEmpty(exploreArea)) {
                int exploreAreaInt = 0;
                try {
                    exploreAreaInt = Integer.valueOf(exploreArea);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (exploreAreaInt < 50) {
                    data.put("isDuplicateView", "1");
                    return;
                }
            }
        }
        // Example: request r1 at position 3 with content 42 of type track gives the key
        // r1|3|42|track; the first sighting adds it and writes 0, and a repeat writes 1.
        keyBuilder.append(xmRequestId).append("|")
                .append(position).append("|")
                .append(xmContentId).append("|")
                .append(xmContentType);
        final String uniqueKey = keyBuilder.toString();
        if (!queue.contains(uniqueKey)) {
            queue.add(uniqueKey);
            data.put("isDuplicateView", "0");
            trimQueue();
        } else {
            data.put("isDuplicateView", "1");
        }
        if (TraceApi.getInstance().isTestEnv()) {
            data.put("uniqueRequestId", uniqueKey);
        }
        keyBuilder.setLength(0);

        // The session prefix is added only once; an id that already starts with the session id is
        // left as it is.
        if (xmRequestId.startsWith(TraceApi.getInstance().getTraceConfig().getSessionId())) {
            return;
        }

        keyBuilder.append(TraceApi.getInstance().getTraceConfig().getSessionId()).append("|").append(xmRequestId);
        data.put("xmRequestId", keyBuilder.toString());
        keyBuilder.setLength(0);
    }

    /**
     * Adds the sessionId| prefix unless the session id already appears anywhere in the id. Empty
     * ids and a missing config leave the map unchanged.
     */
    public void normalizeRequestId(Map data) {
        if (null == data || data.isEmpty()) {
            return;
        }
        if (TraceApi.getInstance().getTraceConfig() == null) {
            return;
        }
        String xmRequestId = (String) data.get("xmRequestId");
        if (TextUtils.isEmpty(xmRequestId)) {
            return;
        }
        if (xmRequestId.contains(TraceApi.getInstance().getTraceConfig().getSessionId())) {
            return;
        } else {
            data.put("xmRequestId", TraceApi.getInstance().getTraceConfig().getSessionId() + "|" + xmRequestId);
        }
    }

    /**
     * A smaller limit takes effect at the next new key, when trimQueue evicts down to it.
     */
    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }
}
