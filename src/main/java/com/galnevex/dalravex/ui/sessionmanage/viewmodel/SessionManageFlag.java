/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.sessionmanage.viewmodel;

public abstract class SessionManageFlag {
    public static boolean isEnabled() {
          return true;
    }

}
