/*
 * Wraps Room database work so subclasses get a Result or a Flow of ResourceState instead of a
 * thrown exception. The insert, update and delete helpers all go through dbTransaction.
 * dbTransaction runs the block inside withTransaction, and saveLocalData turns any exception into
 * Result.failure. getLocalData and getDbFlow report errors as ResourceState.Error items in a flow.
 */
package com.galnevex.dalravex.architecture.source.local

import androidx.room.withTransaction
import com.galnevex.dalravex.architecture.ResourceState
import com.galnevex.dalravex.data.db.AppDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * 本地数据源基类
 * 提供统一的数据库操作封装
 */
abstract class BaseDatabaseDataSource(
    private val db: AppDatabase
) {
    fun getDatabase(): AppDatabase = db

    /**
     * 安全的数据库插入操作（在事务中执行）
     */
    suspend fun <T> safeDbInsert(
        operation: suspend () -> T
    ): Result<T> {
        // Insert, update and delete are identical here, and each only delegates to dbTransaction.
        return dbTransaction(operation)
    }

    /**
     * 安全的数据库更新操作（在事务中执行）
     */
    suspend fun <T> safeDbUpdate(
        operation: suspend () -> T
    ): Result<T> {
        return dbTransaction(operation)
    }

    /**
     * 安全的数据库删除操作（在事务中执行）
     */
    suspend fun <T> safeDbDelete(
        operation: suspend () -> T
    ): Result<T> {
        return dbTransaction(operation)
    }

    /**
     * 基础的本地数据操作包装器
     */
    suspend fun <T> saveLocalData(
        operation: suspend () -> T
    ): Result<T> = try {
        Result.success(operation())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * 数据库事务操作
     */
    suspend fun <T> dbTransaction(
        operation: suspend () -> T
    ): Result<T> = saveLocalData {
        // The transaction sits inside saveLocalData, so an exception first leaves withTransaction,
        // which rolls back, and only then becomes a failure.
        getDatabase().withTransaction {
            operation()
        }
    }

    /**
     * 本地数据的Flow构建器
     */
    protected fun <T> getLocalData(
        operation: suspend () -> T
    ): Flow<ResourceState<T>> = flow {
        // Loading is emitted before the block runs, so collectors see it first even when the block
        // fails.
        emit(ResourceState.Loading)
        try {
            val result = operation()
            emit(ResourceState.Success(result))
        } catch (e: Exception) {
            // An exception with a null message gets this fixed fallback text.
            emit(ResourceState.Error(e.message ?: "获取本地数据失败"))
        }
    }

    /**
     * 构建ResourceState的Flow
     */
    protected fun <T> getDbFlow(flow: Flow<T>): Flow<ResourceState<T>> = flow
        .map<T, ResourceState<T>> { data ->
            ResourceState.Success(data)
        }
        .catch { e ->
            emit(ResourceState.Error(e.message ?: "数据库查询失败"))
        }
}
