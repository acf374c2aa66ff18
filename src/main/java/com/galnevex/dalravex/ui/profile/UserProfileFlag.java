/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.profile;

public abstract class UserProfileFlag {
    public static boolean isEnabled() {
        return true;
    }

}
