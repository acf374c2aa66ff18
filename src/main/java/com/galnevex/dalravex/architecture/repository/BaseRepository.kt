/*
 * Wraps suspend data calls into cold flows that run the call, apply a transform and turn any
 * upstream throwable into a failure emission. The result comes in one of three shapes: the raw
 * value, a DalraVexResult or a Kotlin Result. Nothing runs until a flow is collected, and each
 * collection repeats the call. launchSafe instead starts work at once on a shared IO scope that
 * this class never cancels.
 */
package com.galnevex.dalravex.architecture.repository

import com.galnevex.dalravex.data.model.DalraVexResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * 基础仓库类
 */
abstract class BaseRepository {

    /**
     * 协程作用域
     */
    protected val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 执行数据操作 - 出错时发出Result.failure
     */
    fun <T, R> executeRepositoryApiCall(
        call: suspend () -> T,
        transform: (T) -> R
    ): Flow<R> = flow {
        // Both call and transform run inside the flow, so a throw from either one reaches the
        // catch below.
        emit(transform(call()))
    }.catch { throwable ->
        // 统一错误处理
        emit(Result.failure<R>(throwable) as R)
    }

    /**
     * 执行数据操作 - 返回XinYuResult类型
     */
    fun <T, R> executeRepositoryApiCallWithDalraVexResult(
        call: suspend () -> T,
        transform: (T) -> R
    ): Flow<R> = flow {
        emit(transform(call()))
    }.catch { throwable ->
        // 统一错误处理，返回XinYuResult格式
        val errorResult = DalraVexResult.failure<R>(-1, throwable.message)
        // Failures carry code -1 and the throwable's message; R must be a DalraVexResult type for
        // collectors to receive this.
        emit(errorResult as R)
    }

    /**
     * 执行数据操作 - 结果以Result包装
     */
    fun <T, R> executeRepositoryOperation(
        call: suspend () -> T,
        transform: (T) -> R = { it as R }
    ): Flow<Result<R>> = flow {
        // A throw here ends the flow after a single Result.failure emission. With the default
        // transform, request passes the call's value through unchanged.
        emit(Result.success(transform(call())))
    }.catch { throwable ->
        emit(Result.failure<R>(throwable))
    }

    /**
     * 执行数据操作 - 结果以Result包装（同 executeRepositoryOperation，不做转换）
     */
    fun <T> request(call: suspend () -> T): Flow<Result<T>> = executeRepositoryOperation<T, T>(call)

    /**
     * 通用协程启动器
     */
    fun launchSafe(block: suspend () -> Unit): Job =
        scope.launch {
            // Any Exception from block is dropped, so the returned Job still completes normally.
            try {
                block()
            } catch (e: Exception) {
                // 忽略异常
            }
        }
}
