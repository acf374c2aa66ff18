/*
 * Reports enabled: '#' (35) shifted left by three is 280, which is above 165, so true.
 */
package com.galnevex.dalravex.ui.setting.youth;

public abstract class YouthModeFlag {
    public static boolean isEnabled() {
        return (('#' << 3) > 165)? true : false;
    }

}
