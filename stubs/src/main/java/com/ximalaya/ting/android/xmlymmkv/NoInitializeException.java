// Stand-in for the maker's absent MMKV wrapper (xmlymmkv.NoInitializeException): thrown when a
// store is used before MMKVUtil.initialize.
package com.ximalaya.ting.android.xmlymmkv;

public class NoInitializeException extends RuntimeException {
    public NoInitializeException(String message) {
        super(message);
    }
}
