/*
 * The route path is identical to IdentitySettingViewModelNames.className and is held in a mutable
 * static.
 */
package com.galnevex.dalravex.ui.identity;

public abstract class IdentitySettingViewModelRoutes {
    public static String path = "com.galnevex.dalravex.ui.identity.IdentitySettingViewModel";
}
