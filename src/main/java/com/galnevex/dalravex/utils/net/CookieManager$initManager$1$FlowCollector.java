package com.galnevex.dalravex.utils.net;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class CookieManager$initManager$1$FlowCollector implements FlowCollector {
    public final CookieManager manager;

    public CookieManager$initManager$1$FlowCollector(CookieManager manager) {
        this.manager = manager;
    }

    public final Object onValue(boolean enabled, Continuation $completion) {
        CookieManager.applyState(this.manager, enabled);
        return Unit.INSTANCE;
    }

    @Override
    public Object emit(Object value, Continuation $completion) {
        return onValue((Boolean) value, $completion);
    }
}
