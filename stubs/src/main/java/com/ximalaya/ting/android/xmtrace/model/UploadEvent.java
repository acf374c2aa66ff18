// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.UploadEvent (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadEvent {
    public String serviceId;
    public long clientTime;
    public int dataId;
    public int metaId;
    public Map<String, String> props;
    public boolean isManual;
    public long bootTime;
    public List greses;
    public long seq;
    public int cid;
    public String key;
    public int mt;
    public List<PropsM> propsM;
    public boolean isUbtSource;
    public boolean shouldClearPrevSource;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public UbtSourceModel ubtSource;
    public boolean uploadAtOnce;

    public static class PropsM {
        public String ubtTraceId;
        public Map<String, String> props;
    }

    public UploadEvent(String serviceId, long clientTime, int dataId, int metaId, Map props, boolean isManual,
                       long bootTime, List greses, long seq, int cid) {
        this.serviceId = serviceId;
        this.clientTime = clientTime;
        this.dataId = dataId;
        this.metaId = metaId;
        this.props = props;
        this.isManual = isManual;
        this.bootTime = bootTime;
        this.greses = greses;
        this.seq = seq;
        this.cid = cid;
    }

    public void addProps(String key, String value) {
        if (props == null) props = new HashMap<>();
        props.put(key, value);
    }

    public void removeProps(String key) {
        if (props != null) props.remove(key);
    }

    public void setUploadAtOnce(boolean uploadAtOnce) {
        this.uploadAtOnce = uploadAtOnce;
    }

    public void setUbtSource(UbtSourceModel ubtSource) {
        this.ubtSource = ubtSource;
    }

    public void setUbtTraceId(String ubtTraceId, String ubtPrevTraceId) {
        this.ubtTraceId = ubtTraceId;
        this.ubtPrevTraceId = ubtPrevTraceId;
    }
}
