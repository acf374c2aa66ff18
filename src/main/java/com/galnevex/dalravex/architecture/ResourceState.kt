package com.galnevex.dalravex.architecture

/**
 * Represents the state of a resource request.
 *
 * Usage:
 *  - `Loading` - 加载中状态
 *  - `Success(data)` - 成功状态，携带返回数据
 *  - `Error(message, exception?)` - 错误状态，携带错误信息
 */
sealed class ResourceState<out T> {
    data object Loading : ResourceState<Nothing>()

    data class Success<out T>(val data: T) : ResourceState<T>()

    /**
     * The exception is optional; a message alone is enough.
     */
    data class Error(val message: String, val exception: Throwable? = null) : ResourceState<Nothing>()
}
