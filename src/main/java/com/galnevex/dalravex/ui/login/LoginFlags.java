/*
 * Static login feature switch whose single method always answers true.
 */
package com.galnevex.dalravex.ui.login;

public abstract class LoginFlags {
    public static boolean isLoginFeatureEnabled() {
        return true;
    }
}
