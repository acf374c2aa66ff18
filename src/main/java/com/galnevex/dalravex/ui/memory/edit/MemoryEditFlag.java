/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.memory.edit;

public abstract class MemoryEditFlag {

    public static boolean isEnabled() {
        return true;
    }
}
