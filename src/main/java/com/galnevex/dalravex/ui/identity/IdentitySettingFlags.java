/*
 * Identity feature check: the static method returns true on every call.
 */
package com.galnevex.dalravex.ui.identity;

public abstract class IdentitySettingFlags {
    public static boolean isIdentityFeatureEnabled() {
        return true;
    }
}
