/*
 * Iterates an Object array front to back with cursor b, holding the array itself rather than a
 * copy. Past the end, next restores b to the array length and throws NoSuchElementException.
 * remove always throws UnsupportedOperationException, so the iteration is read-only.
 */
package kotlin.jvm.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class d implements Iterator, B6.a_2 {
    public final Object[] a;
    public int b;

    public d(Object[] array) {
        this.a = array;
    }

    @Override
    public boolean hasNext() {
        return this.b < this.a.length;
    }

    @Override // java.util.Iterator
    public Object next() {
        try {
            Object[] tArr = this.a;
            int i = this.b;
            this.b = i + 1;
            return tArr[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            this.b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
