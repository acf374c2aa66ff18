// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.traceexception.NoMoreLastConfigFileException.
package com.ximalaya.ting.android.xmtrace.traceexception;

public class NoMoreLastConfigFileException extends RuntimeException {
    public NoMoreLastConfigFileException(String message) {
        super(message);
    }
}
