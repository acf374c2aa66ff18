/*
 * Declares one method, getFunctionDelegate, which returns a kotlin.g_2.
 */
package kotlin.jvm.internal;

public interface q_2 {
    kotlin.g_2 getFunctionDelegate();
}
