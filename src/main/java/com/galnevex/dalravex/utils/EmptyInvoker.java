/*
 * Shared no-op function: invoke does nothing and returns Unit.INSTANCE, for places that need a
 * Function0 but no action.
 */
package com.galnevex.dalravex.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyInvoker implements Function0 {
    public static final EmptyInvoker instance = new EmptyInvoker();

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
        // no operation
    }
}
