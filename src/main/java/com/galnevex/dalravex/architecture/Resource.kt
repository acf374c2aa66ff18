package com.galnevex.dalravex.architecture

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Suspends and converts [request] to a [ResourceState] using [transform].
 * Errors are converted to [ResourceState.Error].
 */
suspend fun <T, R> networkCall(
    request: suspend () -> T?,
    transform: (T?) -> R?
): ResourceState<R?> {
    // The transform call sits inside the try, so exceptions thrown by transform also become Error.
    return try {
        val response = request()
        ResourceState.Success(transform(response))
    } catch (e: Exception) {
        ResourceState.Error(e.message ?: "网络请求失败", e)
    }
}

suspend fun <T> safeCall(request: suspend () -> T?): ResourceState<T?> {
    return try {
        val data = request()
        // A null result is still Success(null), not Error.
        ResourceState.Success(data)
    } catch (e: Exception) {
        ResourceState.Error(e.message ?: "未知错误", e)
    }
}

/**
 * Emits [ResourceState.Loading], then the result of [request] as
 * [ResourceState.Success], or [ResourceState.Error] if it fails.
 */
fun <T> resourceFlow(request: suspend () -> T?): Flow<ResourceState<T?>> = flow {
    // Loading is always emitted before the request starts, so collectors see it first.
    emit(ResourceState.Loading)
    try {
        val data = request()
        emit(ResourceState.Success(data))
    } catch (e: Exception) {
        emit(ResourceState.Error(e.message ?: "未知错误", e))
    }
}
