/*
 * Returns the current wall-clock time in epoch milliseconds.
 */
package app.time;

public abstract class TimeUtil {
    public static long now() {
        return System.currentTimeMillis();
    }
}
