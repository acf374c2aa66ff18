/*
 * Singleton that builds fragment timeout text; for example, 3 gives "Fragment 3 timeout".
 */
package com.ximalaya.pubsubsdk.stream;

public final class FragmentTimeouts {
    public static final FragmentTimeouts INSTANCE = new FragmentTimeouts();

    public final String formatTimeout(int i) {
        return "Fragment " + i + " timeout";
    }
}
