/*
 * Retries the fetchDeviceInfo call up to maxRetries times and rereads the dependencies before each
 * attempt. Only a failed dependency check waits retryDelay before the next try; a failed request
 * retries at once. Returns true on the first successful response and throws the last error once
 * attempts run out.
 */
package com.galnevex.dalravex.data.analytics.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.analytics.source.DeviceInfoSource
import kotlinx.coroutines.delay

/**
 * 分析仓库实现
 */
class AnalyticsRepositoryImpl(
    private val analyticsDataSource: DeviceInfoSource
) : BaseRepository(), ChannelDeviceRepository {

    override suspend fun reportChannelDeviceWithRetry(
        dependenciesProvider: suspend () -> AnalyticsDependencies,
        maxRetries: Int,
        retryDelay: Long
    ): Boolean {
        return run request@{
            var lastError: Exception? = null

            repeat(maxRetries) { attempt ->
                val dependencies = dependenciesProvider()
                val checkResult = dependencies.checkDependencies()

                if (checkResult.isReady) {
                    // 上报失败时不等待，直接进入下一次尝试
                    try {
                        val response = analyticsDataSource.fetchDeviceInfo()
                        if (response.isSuccess) {
                            return@request true
                        } else {
                            throw Exception(response.msg ?: "埋点上报失败")
                        }
                    } catch (e: Exception) {
                        lastError = e
                        // With maxRetries 3, attempt 2 is the last, so its error is rethrown
                        // instead of retried.
                        if (attempt == maxRetries - 1) {
                            throw e
                        }
                    }
                } else {
                    val error = Exception("依赖检查失败: ${checkResult.reason}")
                    lastError = error
                    if (attempt >= maxRetries - 1) {
                        throw error
                    }
                    delay(retryDelay)
                }
            }

            // This line is reached only when maxRetries is zero or less, because the last attempt
            // throws inside the loop; lastError is then null.
            throw lastError ?: Exception("未知错误")
        }
    }

    companion object
}
