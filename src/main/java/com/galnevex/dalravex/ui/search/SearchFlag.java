/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.search;

public abstract class SearchFlag {
    public static boolean isEnabled() {
        return true;
    }

}
