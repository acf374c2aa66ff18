/*
 * Turns a &&-separated trace record into a ParsedEvent holding its type, subType and decoded
 * UploadEvent, and later writes the record back with only the logStr segment re-serialized from
 * that event. parse sets serviceId and a missing client time, and it adds an isDuplicateView prop
 * to ubt_web slipPage events. Records it cannot decode are kept as raw-only ParsedEvents, which
 * serialize returns unchanged. Both methods share one lazily created Gson.
 */
package app.util;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import app.trace.config.TraceApi;
import trace.core.RequestDeduplicator;

/**
 * 埋点事件编解码工具。
 * 负责把以 && 分隔的参数串解析为可处理对象，
 * 以及处理完成后将对象序列化回去。
 */
public abstract class TraceEventCodec {

    /**
     * Created lazily by getGson; read it through that method, because the field may still be null.
     */
    public static Gson gson;

    /**
     * event is null for records that parse could not decode, and serialize then returns raw.
     */
    public static class ParsedEvent {
        public String raw;
        public String type;
        public String subType;
        public UploadEvent event;

        public ParsedEvent(String raw) {
            this.raw = raw;
        }

        public ParsedEvent(String raw, String type, String subType, UploadEvent event) {
            this.raw = raw;
            this.type = type;
            this.subType = subType;
            this.event = event;
        }
    }

    /**
     * 解析形如 "type=...&&subType=...&&logStr={UploadEvent JSON}&&" 的字符串，
     * type 为 vtTrack 或 ubt_web 时把 logStr 反序列化为 UploadEvent。
     *
     * @param item 原始字符串
     * @return ParsedEvent 解析结果；item 为 null 或不含 && 分隔时返回 null
     */
    public static ParsedEvent parse(String item) {
        if (item == null) {
            return null;
        }
        try {
            // A record without && splits into one element, and parse returns null instead of a
            // raw-only result.
            String[] paramStrArray = item.split("&&");
            if (paramStrArray.length <= 1) {
                return null;
            }
            String type = null;
            String subType = null;
            String logStr = null;
            for (String temp : paramStrArray) {
                if (temp == null) {
                    continue;
                }
                // The logStr prefix matches in any case and its last occurrence wins, while type
                // and subType are case-sensitive and keep their first occurrence; the substring
                // offsets 7, 5 and 8 are the prefix lengths.
                if (temp.toLowerCase().startsWith("logStr=".toLowerCase())) {
                    logStr = temp.substring(7);
                } else if (temp.startsWith("type=") && type == null) {
                    type = temp.substring(5);
                } else if (temp.startsWith("subType=") && subType == null) {
                    subType = temp.substring(8);
                }
            }
            if (type != null && subType != null && logStr != null) {
                // Other types, or records missing any of the three fields, fall through to a
                // raw-only result.
                if ("vtTrack".equals(type)
                        || "ubt_web".equals(type)) {
                    UploadEvent uploadEvent = getGson().fromJson(logStr, UploadEvent.class);
                    // subType replaces any serviceId the JSON carried.
                    uploadEvent.serviceId = subType;
                    if ("slipPage".equals(subType)
                            && "ubt_web".equals(type)) {
                        if (uploadEvent.props != null && !uploadEvent.props.containsKey("isDuplicateView")) {
                            RequestDeduplicator requestDeduplicator = RequestDeduplicator.getInstance(TraceApi.getInstance().getContext());
                            // If props still lack the key after filterDuplicate, it is set to "3",
                            // so a ubt_web slipPage event with non-null props always leaves with
                            // the key present.
                            requestDeduplicator.filterDuplicate(false, uploadEvent.metaId, uploadEvent.props);
                            if (!uploadEvent.props.containsKey("isDuplicateView")) {
                                uploadEvent.props.put("isDuplicateView", "3");
                            }
                        }
                    }
                    // Fills in the client time only when it is unset and metaId is positive.
                    if (uploadEvent.metaId > 0 && uploadEvent.clientTime == 0) {
                        uploadEvent.clientTime = System.currentTimeMillis();
                    }
                    return new ParsedEvent(item, type, subType, uploadEvent);
                }
            }
        } catch (Throwable e) {
            // Malformed JSON, or an empty logStr that Gson turns into null, ends up here and
            // yields a raw-only ParsedEvent.
            e.printStackTrace();
        }
        return new ParsedEvent(item);
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 将处理后的 ParsedEvent 序列化回字符串
     */
    public static String serialize(ParsedEvent parsed) {
        if (parsed == null) {
            return null;
        }
        if (parsed.event == null) {
            return parsed.raw;
        }
        try {
            // Re-splitting raw keeps the order of the segments and any extra keys; only logStr is
            // replaced.
            String[] paramStrArray = parsed.raw.split("&&");
            if (paramStrArray.length <= 1) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (String temp : paramStrArray) {
                if (temp != null) {
                    if (temp.toLowerCase().startsWith("logStr=".toLowerCase())) {
                        builder.append("logStr=");
                        String logStr = getGson().toJson(parsed.event);
                        builder.append(logStr);
                    } else {
                        builder.append(temp);
                    }
                    // && is appended after every segment, including the last, so a record written
                    // without a trailing && gains one.
                    builder.append("&&");
                }
            }
            return builder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On failure the unchanged raw string is returned, and any changes made to event are
        // dropped.
        return parsed.raw;
    }
}
