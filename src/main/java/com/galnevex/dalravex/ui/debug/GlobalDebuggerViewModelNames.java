/*
 * Stores the global debugger view model's qualified class name as static text.
 */
package com.galnevex.dalravex.ui.debug;

public abstract class GlobalDebuggerViewModelNames {
    public static String className = "com.galnevex.dalravex.ui.debug.GlobalDebuggerViewModel";
}
