/*
 * Static factories that wrap a double, float, int or long array in a_2, b_2, c_2 or g_2
 * respectively, holding the array itself rather than a copy.
 */
package kotlin.jvm.internal;

import kotlin.collections.F_2;
import kotlin.collections.H;
import kotlin.collections.M_2;
import kotlin.collections.N_2;

public abstract class f_2 {
    public static final F_2 a(double[] array) {
        return new a_2(array);
    }

    public static final H b(float[] array) {
        return new b_2(array);
    }

    public static final M_2 c(int[] array) {
        return new c_2(array);
    }

    public static final N_2 d(long[] array) {
        return new g_2(array);
    }
}
