/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.roleinfo;

public abstract class RoleInfoCardFlag {
    public static boolean isEnabled() {
        return true;
    }

}
