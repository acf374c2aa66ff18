/*
 * Checked exception that keeps its code and message as separate fields. getErrorMessage returns
 * the constructor argument, which is the same text getMessage gives.
 */
package com.ximalaya.ting.android.im.core.http.base;

/**
 * A request that failed before it was sent, with the code and message its callback is given.
 */
public class XimalayaException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public XimalayaException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
