/*
 * Reports enabled: octal 056 (46) AND '{' (123) is 42, which is below 43, so true.
 */
package com.galnevex.dalravex.ui.memory.detail;

public abstract class MemoryDetailFlag {
    public static boolean isEnabled() {
        return (!(!((0056 & '{') < 43)));
    }

}
