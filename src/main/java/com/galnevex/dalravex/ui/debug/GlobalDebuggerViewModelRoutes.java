/*
 * Holds the same string as GlobalDebuggerViewModelNames.className in a reassignable static.
 */
package com.galnevex.dalravex.ui.debug;

public abstract class GlobalDebuggerViewModelRoutes {
    public static String path = "com.galnevex.dalravex.ui.debug.GlobalDebuggerViewModel";
}
