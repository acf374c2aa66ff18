/*
 * Steps through an int array from the front with cursor b, returning each value from nextInt. A
 * call past the end puts b back to the array length and throws NoSuchElementException.
 */
package kotlin.jvm.internal;

import java.util.NoSuchElementException;

import kotlin.collections.M_2;

public final class c_2 extends M_2 {
    public final int[] a;
    public int b;

    public c_2(int[] array) {
        this.a = array;
    }

    @Override
    public boolean hasNext() {
        return this.b < this.a.length;
    }

    @Override
    public int nextInt() {
        try {
            int[] iArr = this.a;
            int i = this.b;
            this.b = i + 1;
            return iArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            this.b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
