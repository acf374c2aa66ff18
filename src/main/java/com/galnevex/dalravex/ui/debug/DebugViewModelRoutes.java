/*
 * The route path equals DebugViewModelNames.className, and the static field stays reassignable.
 */
package com.galnevex.dalravex.ui.debug;

public abstract class DebugViewModelRoutes {
    public static String path = "com.galnevex.dalravex.ui.debug.DebugViewModel";
}
