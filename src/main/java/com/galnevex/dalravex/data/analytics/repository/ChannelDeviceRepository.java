package com.galnevex.dalravex.data.analytics.repository;

import callback.BooleanCallback;

import kotlin.coroutines.Continuation;

public interface ChannelDeviceRepository {

    /**
     * Suspending call in Kotlin form: the Object result may be the suspension marker instead of
     * the final value.
     */
    Object reportChannelDeviceWithRetry(
        BooleanCallback callback,
        int maxRetry,
        long delayMs,
        Continuation continuation
    );

    abstract class AnalyticsDependencies {

        // Fills in the default retry count and delay for arguments flagged in the mask.
        public static Object reportChannelDeviceWithRetry$default(
            ChannelDeviceRepository repository,
            BooleanCallback callback,
            int maxRetry,
            long delayMs,
            Continuation continuation,
            int mask,
            Object handler
        ) {
            // A non-null handler marks a super call, which cannot take default arguments here, so
            // it throws before anything is reported.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportChannelDeviceWithRetry");
            }
            // Bit 2 selects 3 retries and bit 4 a 500 ms delay. For example, mask 6 ignores both
            // passed values.
            return repository.reportChannelDeviceWithRetry(callback, (mask & 2) != 0 ? 3 : maxRetry, (mask & 4) != 0 ? 500L : delayMs, continuation);
        }
    }
}
