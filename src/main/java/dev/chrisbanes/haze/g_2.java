/*
 * Singleton whose only other member is the constant int 8, set in a static initializer.
 */
package dev.chrisbanes.haze;

public final class g_2 {
    public static final g_2 a = new g_2();
    public static final int b;

    static {
        b = 8;
    }
}
