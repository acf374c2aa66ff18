/*
 * Steps through a long array from the front with cursor b, returning each value from nextLong. A
 * call past the end puts b back to the array length and throws NoSuchElementException.
 */
package kotlin.jvm.internal;

import java.util.NoSuchElementException;

import kotlin.collections.N_2;

public final class g_2 extends N_2 {
    public final long[] a;
    public int b;

    public g_2(long[] array) {
        this.a = array;
    }

    @Override
    public boolean hasNext() {
        return this.b < this.a.length;
    }

    @Override
    public long nextLong() {
        try {
            long[] jArr = this.a;
            int i = this.b;
            this.b = i + 1;
            return jArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            this.b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
