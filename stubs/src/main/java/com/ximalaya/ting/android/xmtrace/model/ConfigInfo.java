// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.ConfigInfo (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.List;

public class ConfigInfo {
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_RN = 2;

    public static class OsInfo {
        public int type;
        public String bundle;
        public String bundleVersion;

        public OsInfo(int type, String bundle, String bundleVersion) {
            this.type = type;
            this.bundle = bundle;
            this.bundleVersion = bundleVersion;
        }

        public String getBundle() {
            return bundle;
        }
    }

    public static class VersionInfo {
        public int type;
        public int cid;
        public String bundle;
        public String bundleVersion;
        public String versionValue;

        public String getBundle() {
            return bundle;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof VersionInfo)) return false;
            VersionInfo v = (VersionInfo) o;
            return type == v.type && cid == v.cid && TextUtils.equals(bundle, v.bundle)
                    && TextUtils.equals(bundleVersion, v.bundleVersion) && TextUtils.equals(versionValue, v.versionValue);
        }

        @Override
        public int hashCode() {
            return cid;
        }

        @Override
        public String toString() {
            return "VersionInfo{type=" + type + ", cid=" + cid + ", bundle=" + bundle + ", bundleVersion=" + bundleVersion + "}";
        }
    }

    public static class VersionInfos {
        public List<VersionInfo> data;
    }
}
