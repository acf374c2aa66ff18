/*
 * Reports enabled: -1 shifted left by two is -4, so isEnabled() returns true.
 */
package com.galnevex.dalravex.ui.main.mine.invite;

public abstract class InviteViewModelFlag {
    public static boolean isEnabled() {
        return ((-1) << 2 == -4) ? true : false;
    }

}
