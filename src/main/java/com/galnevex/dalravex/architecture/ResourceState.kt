package com.galnevex.dalravex.architecture

/**
 * Represents the state of a resource request.
 *
 * Usage:
 *  - `Loading` - 加载中状态
 *  - `Success(data)` - 成功状态，携带返回数据
 *  - `Error(message, exception?)` - 错误状态，携带错误信息
 */
sealed class ResourceState {
    data object Loading : ResourceState()

    /**
     * The payload is untyped, so consumers must cast data themselves.
     */
    data class Success(val data: Any?) : ResourceState()

    /**
     * The exception is optional; a message alone is enough.
     */
    data class Error(val message: String, val exception: Throwable? = null) : ResourceState()
}
