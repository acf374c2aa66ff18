/*
 * Reports enabled: '-' (45) plus tab (9) is 54, which is above octal 050 (40), so true.
 */
package com.galnevex.dalravex.ui.shell;

public abstract class ShellPurchaseFlag {
    public static boolean isEnabled() {
        return '-' + '\t' > 050;
    }

}
