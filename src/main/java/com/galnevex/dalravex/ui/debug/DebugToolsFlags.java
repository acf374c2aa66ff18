/*
 * Exposes a static switch for debug tools that unconditionally returns true.
 */
package com.galnevex.dalravex.ui.debug;

public abstract class DebugToolsFlags {
    public static boolean isDebugToolsEnabled() {
        return true;
    }
}
