/*
 * Checked exception that carries a numeric error code alongside its message. ERR_MESSAGE_MAP holds
 * default text per code and is filled once in the static block.
 */
package com.ximalaya.ting.android.configurecenter.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置中心异常, with its error code
 */
public class ConfigException extends Exception {
    /**
     * Shared mutable map that holds only code 1015, so a lookup of any other code gives null.
     */
    public static final Map<Integer, String> ERR_MESSAGE_MAP = new HashMap<>();

    static {
        ERR_MESSAGE_MAP.put(1015, "createSignature is null, call init first");
    }

    public final int code;

    public ConfigException(int code, String message) {
        super(message);
        this.code = code;
    }
}
