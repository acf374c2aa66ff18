/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.share;

public abstract class ShareFlag {
    public static boolean isEnabled() {
        return true;
    }

}
