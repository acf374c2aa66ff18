// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.traceexception.ServiceUnavailableException.
package com.ximalaya.ting.android.xmtrace.traceexception;

public class ServiceUnavailableException extends RuntimeException {
    public final String retryAfter;

    public ServiceUnavailableException(String message, String retryAfter) {
        super(message);
        this.retryAfter = retryAfter;
    }
}
