/*
 * Abstract base with one method that accepts a single float value.
 */
package dev.chrisbanes.haze;

public abstract class D_2 {
    public abstract void a(float value);
}
