package com.ximalaya.pubsubsdk.util;

public final class SecurityUtil {
    public static final SecurityUtil INSTANCE = new SecurityUtil();

    static {
        // Runs on class init. If the library is missing, first use throws UnsatisfiedLinkError.
        System.loadLibrary("pubsub-security");
    }

    public static final native String getSignSecret();
}
