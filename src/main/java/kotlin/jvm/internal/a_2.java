/*
 * Steps through a double array from the front with cursor b, returning each value from a(). A call
 * past the end puts b back to the array length and throws NoSuchElementException.
 */
package kotlin.jvm.internal;

import java.util.NoSuchElementException;

import kotlin.collections.F_2;

public final class a_2 extends F_2 {
    public final double[] a;
    public int b;

    public a_2(double[] array) {
        this.a = array;
    }

    @Override
    public boolean hasNext() {
        return this.b < this.a.length;
    }

    @Override
    public double a() {
        try {
            double[] dArr = this.a;
            int i = this.b;
            this.b = i + 1;
            return dArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            this.b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
