/*
 * Represents an outcome as Success with nullable data and a message, or Failure with a code and
 * message; both expose msg through message.
 */
package com.galnevex.dalravex.data.model

import java.io.Serializable

sealed class DalraVexResult<T> : Serializable {
    data class Success<T>(val data: T?, val msg: String) : DalraVexResult<T>()
    data class Failure<T>(val code: Int, val msg: String) : DalraVexResult<T>()

    fun toThrowable(): Throwable? = if (isFailure()) Throwable((this as Failure<T>).msg) else null

    val message: String
        get() = when (this) {
            is Success -> msg
            is Failure -> msg
        }

    fun isFailure() = this is Failure<T>

    fun isSuccess() = this is Success<T>

    companion object {
        // A null msg falls back to a fixed default, so Failure.msg is never null.
        fun <T> failure(code: Int, msg: String?): DalraVexResult<T> = Failure<T>(code, msg ?: "未知错误")
    }
}
