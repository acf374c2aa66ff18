/*
 * Shared no-argument function that returns Boolean.FALSE on every call, through its single
 * instance.
 */
package com.galnevex.dalravex.utils;

import kotlin.jvm.functions.Function0;

public final class FalseInvoker implements Function0 {
    public static final FalseInvoker instance = new FalseInvoker();

    @Override
    public final Boolean invoke() {
        return Boolean.FALSE;
    }
}
