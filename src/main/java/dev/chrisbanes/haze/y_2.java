/*
 * Callback with a single invoke method that takes no arguments and returns nothing.
 */
package dev.chrisbanes.haze;

public interface y_2 {
    void invoke();
}
