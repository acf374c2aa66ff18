/*
 * ConfigException subtype for a request made before a signature provider is set; code and message
 * pass through unchanged.
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * 未设置签名 (init not called)
 */
public class NoCreateSignatureException extends ConfigException {
    public NoCreateSignatureException(int code, String message) {
        super(code, message);
    }
}
