/*
 * Wraps a raw byte array and compares, hashes and prints it by its text. The bytes are decoded
 * with the platform default charset and trimmed, so padding at either end is ignored by equals and
 * hashCode.
 */
package com.ximalaya.ting.android.im.core.model.struct;

import java.io.Serializable;

public class CString implements Serializable {
    private static final long serialVersionUID = -3393948411351663341L;
    public byte[] bytes;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CString)) {
            return false;
        }
        String cred = ((CString) o).toString();
        if (cred.equals(toString())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return new String(bytes).trim();
    }
}
