/*
 * Keeps the debug view model's qualified class name in a mutable static.
 */
package com.galnevex.dalravex.ui.debug;

public abstract class DebugViewModelNames {
    public static String className = "com.galnevex.dalravex.ui.debug.DebugViewModel";
}
