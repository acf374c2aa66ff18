package com.galnevex.dalravex.data.analytics.repository

/**
 * 依赖检查结果
 */
data class DependencyCheckResult(
    val isReady: Boolean,
    val reason: String
)
