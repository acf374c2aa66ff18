package com.galnevex.dalravex.data.analytics.source;

import kotlin.coroutines.Continuation;

public interface DeviceInfoSource {

    /**
     * Suspending call: the result arrives through the continuation passed last.
     */
    Object fetchDeviceInfo(Continuation continuation);
}
