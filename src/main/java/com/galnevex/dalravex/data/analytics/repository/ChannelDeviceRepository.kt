/*
 * Declares one report call that takes its dependencies from a suspend provider rather than as a
 * value, and returns a Boolean for the outcome.
 */
package com.galnevex.dalravex.data.analytics.repository

interface ChannelDeviceRepository {

    /**
     * Retries up to maxRetries times (default 3), waiting retryDelay ms (default 500) between
     * attempts whose dependencies are not ready.
     */
    suspend fun reportChannelDeviceWithRetry(
        dependenciesProvider: suspend () -> AnalyticsDependencies,
        maxRetries: Int = 3,
        retryDelay: Long = 500L
    ): Boolean
}
