/*
 * Holds a fully qualified class name string in a non-final public static field, which any code can
 * reassign.
 */
package com.galnevex.dalravex.ui.memory.edit;

public abstract class MemoryEditNameTwo {

    public static String className = "com.galnevex.dalravex.ui.memory.edit.MemoryEditViewModel";
}
