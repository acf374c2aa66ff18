/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.notice;

public abstract class SystemNoticeFlag {
    public static boolean isEnabled() {
        return true;
    }

}
