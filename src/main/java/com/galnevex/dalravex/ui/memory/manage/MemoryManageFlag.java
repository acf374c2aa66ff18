/*
 * Reports enabled: ('\r' 13 minus 11) times 43 is 86, which is below 110, so true.
 */
package com.galnevex.dalravex.ui.memory.manage;

public abstract class MemoryManageFlag {
    public static boolean isEnabled() {
        return ('\r' - 11) * 43 < 110;
    }

}
