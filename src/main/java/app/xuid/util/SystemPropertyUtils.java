/*
 * Holds a log tag and a shared volatile slot for the reflected SystemProperties get method.
 */
package app.xuid.util;

import java.lang.reflect.Method;

/**
 * android.os.SystemProperties#get, looked up once by its first user.
 */
public abstract class SystemPropertyUtils {
    public static final String logTag = "SystemPropertyUtils";
    public static volatile Method getMethod;
}
