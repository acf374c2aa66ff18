/*
 * Every field is nullable with a null default, so a body that lacks any of them still
 * deserializes.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 接口返回的统一外层：code 为 0 表示成功，msg 为提示，data 为数据。
 */
@Serializable
data class ApiResponse<T>(
    val code: Int? = null,
    val msg: String? = null,
    val data: T? = null
) {
    /**
     * A missing code is null rather than 0, so it counts as a failure, as does the -1 from error.
     */
    fun isSuccess(): Boolean = code == 0

    /**
     * Gives Java callers getIsSuccess(). Without the JvmName, this getter and the isSuccess()
     * function would both compile to isSuccess() and clash on the JVM.
     */
    @get:JvmName("getIsSuccess")
    val isSuccess: Boolean
        get() = isSuccess()

    companion object {
        /**
         * 本地出错（如网络失败）时的返回，code 为 -1。
         */
        fun <T> error(message: String): ApiResponse<T> = ApiResponse(code = -1, msg = message)
    }
}
