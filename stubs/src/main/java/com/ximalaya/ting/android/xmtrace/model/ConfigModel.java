// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.ConfigModel (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

public class ConfigModel {
    public static class TrackEvent {
        public String name;
        public int dataId;
        public int metaId;
    }

    public static class ExposureEvent extends TrackEvent {
        public List<String> attrs;
        public boolean showPage;
        public boolean needWaiting;

        public boolean isShowPage() {
            return showPage;
        }

        public boolean isNeedWaiting() {
            return needWaiting;
        }
    }
}
