package com.galnevex.dalravex.architecture.source.local

import androidx.annotation.CheckResult
import com.galnevex.dalravex.architecture.ResourceState
import com.galnevex.dalravex.data.DataStoreManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * 类名: BaseDataStoreDataSource
 * 描述: 基于DataStore的本地数据源基类，提供通用的数据存储和读取功能
 */
abstract class BaseDataStoreDataSource(val dataStoreManager: DataStoreManager) {

    /**
     * Used by both flow converters when the caught throwable has a null message.
     */
    companion object {
        /**
         * 默认错误消息
         */
        private const val DEFAULT_ERROR_MESSAGE = "读取本地数据失败"
    }

    /**
     * 将读取到的数据流转换为 `ResourceState` 流。
     *
     * 每个值都包装为 `ResourceState.Success`；读取过程中发生异常时，
     * 发出 `ResourceState.Error`，消息为异常信息，没有异常信息时使用默认错误消息。
     */
    fun <T> Flow<T>.asResourceFlow(): Flow<ResourceState<T>> =
        map<T, ResourceState<T>> { ResourceState.Success(it) }
            .catch { emit(ResourceState.Error(it.message ?: DEFAULT_ERROR_MESSAGE)) }

    /**
     * 将读取到的可空数据流转换为 `ResourceState` 流。
     *
     * 每个值都包装为 `ResourceState.Success`；读取过程中发生异常时，
     * 发出 `ResourceState.Error`，消息为异常信息，没有异常信息时使用默认错误消息。
     */
    fun <T> Flow<T?>.asNullableResourceFlow(): Flow<ResourceState<T?>> =
        map<T?, ResourceState<T?>> { ResourceState.Success(it) }
            .catch { emit(ResourceState.Error(it.message ?: DEFAULT_ERROR_MESSAGE)) }

    /**
     * 保存本地数据，捕获异常，并返回 Result。
     *
     * 如果操作成功，返回 `Result.success`，其中包含代码块的返回值。
     * 如果发生异常，将捕获异常并返回 `Result.failure`。
     *
     * @param block 要执行的保存操作。
     * @return 如果保存操作成功，则返回 `Result.success`；如果发生异常，则返回 `Result.failure`。
     */
    @CheckResult
    suspend fun <T> saveLocalData(block: suspend () -> T): Result<T> {
        // Only Exception subclasses become a failure Result; Errors still propagate to the caller.
        return try {
            // The block runs in the caller's coroutine context; no dispatcher is switched here.
            val result = block()
            Result.success(result)
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    /**
     * 保存数据到 DataStore。
     *
     * 这个方法使用 Kotlin 的 `when` 表达式进行模式匹配，来确定提供的 `value` 的具体类型，
     * 然后调用对应的 `put` 方法来保存这个值。如果数据成功保存，将会返回 `Result.success`。
     * 如果保存数据时发生异常，将捕获异常并返回 `Result.failure`，其中包含异常信息。
     *
     * 如果 `value` 的类型不支持，将抛出 `UnsupportedOperationException`，
     * 并返回包含这个异常的 `Result.failure`。
     *
     * @param key 要保存的值的键。
     * @param value 要保存的值。这个值的类型必须是以下之一：String, Int, Long, Boolean, Double, Float。
     *
     * @return 如果数据成功保存，返回 `Result.success`；如果保存数据时发生异常或 `value` 的类型不支持，返回 `Result.failure`。
     */
    @CheckResult
    suspend fun <T : Any> savePreference(key: String, value: T): Result<Unit> {
        // An unsupported type is thrown inside the block, so saveLocalData turns it into a failure
        // Result and the caller never sees a throw. Boxed values keep their exact type: 5L goes to
        // putLong, and a Short or Byte is rejected.
        return saveLocalData(block = {
            when (value) {
                is String -> dataStoreManager.putString(key, value)
                is Int -> dataStoreManager.putInt(key, value)
                is Long -> dataStoreManager.putLong(key, value)
                is Boolean -> dataStoreManager.putBoolean(key, value)
                is Double -> dataStoreManager.putDouble(key, value)
                is Float -> dataStoreManager.putFloat(key, value)
                else -> throw UnsupportedOperationException("Unsupported type: ${value::class.java.name}")
            }
        })
    }

    /**
     * 获取保存的值，并以 `ResourceState` 流的形式返回。
     *
     * @param key 要获取的值的键。
     * @param defaultValue 值不存在时使用的默认值。
     *
     * @return 读取成功时发出包含读取值的 `ResourceState.Success`，读取失败时发出 `ResourceState.Error`。
     */
    inline fun <reified T> getPreference(key: String, defaultValue: T): Flow<ResourceState<T>> =
        dataStoreManager.getObject(key, defaultValue).asResourceFlow()

    /**
     * 获取保存的可空值，并以 `ResourceState` 流的形式返回。
     *
     * @param key 要获取的值的键。
     * @param defaultValue 值不存在时使用的默认值。
     *
     * @return 读取成功时发出包含读取值的 `ResourceState.Success`，读取失败时发出 `ResourceState.Error`。
     */
    inline fun <reified T> getNullablePreference(key: String, defaultValue: T?): Flow<ResourceState<T?>> =
        dataStoreManager.getObject(key, defaultValue).asNullableResourceFlow()

    /**
     * 删除数据
     * */
    @CheckResult
    suspend fun clearPreference(key: String): Result<Unit> {
        // Removal shares saveLocalData so a failed delete comes back as a failure Result, like a
        // failed save.
        return saveLocalData(block = { dataStoreManager.remove(key) })
    }
}
