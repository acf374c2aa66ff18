package com.ximalaya.pubsubsdk.util;

public final class SecurityUtil {
    public static final SecurityUtil INSTANCE = new SecurityUtil();

    static {
        // Runs on class init. If the library is missing, class init still succeeds and
        // getSignSecret throws UnsatisfiedLinkError on use.
        try {
            System.loadLibrary("pubsub-security");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static final native String getSignSecret();
}
