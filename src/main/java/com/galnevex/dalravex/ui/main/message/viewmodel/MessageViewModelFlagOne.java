/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel;

public abstract class MessageViewModelFlagOne {
    public static boolean isEnabled() {
        return true;
    }

}
