/*
 * Steps through a float array from the front with cursor b, returning each value from a(). A call
 * past the end puts b back to the array length and throws NoSuchElementException.
 */
package kotlin.jvm.internal;

import java.util.NoSuchElementException;

import kotlin.collections.H;

public final class b_2 extends H {
    public final float[] a;
    public int b;

    public b_2(float[] array) {
        this.a = array;
    }

    @Override
    public boolean hasNext() {
        return this.b < this.a.length;
    }

    @Override
    public float a() {
        try {
            float[] fArr = this.a;
            int i = this.b;
            this.b = i + 1;
            return fArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            this.b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
