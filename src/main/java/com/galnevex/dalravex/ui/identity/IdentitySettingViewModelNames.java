/*
 * Static, non-final field carrying the identity setting view model's qualified name.
 */
package com.galnevex.dalravex.ui.identity;

public abstract class IdentitySettingViewModelNames {
    public static String className = "com.galnevex.dalravex.ui.identity.IdentitySettingViewModel";
}
