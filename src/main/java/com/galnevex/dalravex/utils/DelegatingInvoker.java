/*
 * Wraps a no-argument function of any result type in one that returns Unit: invoke runs the
 * delegate, drops its result and returns Unit.INSTANCE.
 */
package com.galnevex.dalravex.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelegatingInvoker implements Function0<Unit> {
    public final Function0<?> delegate;

    public DelegatingInvoker(Function0<?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Unit invoke() {
        invokeDelegate();
        return Unit.INSTANCE;
    }

    public final void invokeDelegate() {
        delegate.invoke();
    }
}
