/*
 * Reports this feature as enabled: isEnabled() always returns true.
 */
package com.galnevex.dalravex.ui.trade;

public abstract class TradeFlag {
    public static boolean isEnabled() {
        return true;
    }

}
