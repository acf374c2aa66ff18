/*
 * Checks whether the device ID and channel are ready and reports the first one missing; a null or
 * empty ID fails before the channel is checked.
 */
package com.galnevex.dalravex.data.analytics.repository

/**
 * 依赖封装
 */
data class AnalyticsDependencies(
    val deviceId: String?,
    val hasChannel: Boolean
) {
    fun checkDependencies(): DependencyCheckResult {
        return when {
            deviceId.isNullOrEmpty() -> DependencyCheckResult(false, "设备ID未就绪")
            !hasChannel -> DependencyCheckResult(false, "渠道信息未就绪")
            else -> DependencyCheckResult(true, "所有依赖就绪")
        }
    }
}
