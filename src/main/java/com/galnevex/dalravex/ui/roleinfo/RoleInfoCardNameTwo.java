/*
 * Holds a fully qualified class name string in a non-final public static field, which any code can
 * reassign.
 */
package com.galnevex.dalravex.ui.roleinfo;

public abstract class RoleInfoCardNameTwo {

    public static String className = "com.galnevex.dalravex.ui.roleinfo.RoleInfoCardViewModel";
}
