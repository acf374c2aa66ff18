/*
 * Holds a fully qualified class name string in a non-final public static field, which any code can
 * reassign.
 */
package com.galnevex.dalravex.ui.setting;

public abstract class SettingNameTwo {

    public static String className = "com.galnevex.dalravex.ui.setting.SettingViewModel";

}
