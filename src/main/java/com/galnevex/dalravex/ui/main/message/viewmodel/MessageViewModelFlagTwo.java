/*
 * Reports enabled: 5 times '#' (35) minus 175 gives 0, and 0 is below 10, so true.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel;

public abstract class MessageViewModelFlagTwo {
    public static boolean isEnabled() {
        return 0005 * '#' - 175 < 10;
    }

}
