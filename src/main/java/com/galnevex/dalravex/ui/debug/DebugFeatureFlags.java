/*
 * Reports the debug feature as enabled; the static check always returns true.
 */
package com.galnevex.dalravex.ui.debug;

public abstract class DebugFeatureFlags {
    public static boolean isDebugFeatureEnabled() {
        return true;
    }
}
