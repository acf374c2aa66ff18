package com.galnevex.dalravex.data.memory.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import datasource.MemoryManageDataSource

/**
 * Each operation delegates to the remote data source and maps its ApiResponse with a matching
 * to*Result function.
 */
class MemoryManageRepositoryImpl(
    private val remoteDataSource: MemoryManageDataSource,
) : BaseRepository(), MemoryRepository {


    /**
     * Success needs both isSuccess() and non-null data, so a successful response with null data is
     * reported as a failure. A missing code becomes -1, and a missing message on success becomes
     * empty.
     */
    private fun toDeleteMemoryResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        com.galnevex.dalravex.data.model.DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)

    /**
     * 记忆
     */
    override suspend fun getMemoryManagementDetail(
        userId: String,
    ): com.galnevex.dalravex.data.model.DalraVexResult<*> = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.getMemoryManagementDetail(userId) },
        transform = { rsp -> toMemoryManagementDetailResult(rsp) }
    )

    override suspend fun deleteMemory(
        userId: String,
        id: Long,
    ): com.galnevex.dalravex.data.model.DalraVexResult<*> = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.deleteMemory(userId, id) },
        transform = { rsp -> toDeleteMemoryResult(rsp) }
    )

    override suspend fun getMemoryDetail(
        userId: String,
        memoryId: Long,
    ) = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.getMemoryDetail(userId, memoryId) },
        transform = { rsp -> toMemoryDetailResult(rsp) }
    )

    /**
     * page and pageSize go to the data source unchecked.
     */
    override suspend fun getMemoryList(
        userId: String,
        page: Int,
        pageSize: Int,
    ): com.galnevex.dalravex.data.model.DalraVexResult<*> = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.getMemoryList(userId, page, pageSize) },
        transform = { rsp -> toMemoryListResult(rsp) }
    )

    /**
     * The return type is left to inference, unlike the methods typed DalraVexResult<*>.
     */
    override suspend fun markMemoryRead(
        userId: String,
    ) = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.markMemoryRead(userId) },
        transform = { rsp -> toMarkReadResult(rsp) }
    )

    override suspend fun getUnreadMemoryCount(
        userId: String,
    ) = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.getUnreadMemoryCount(userId) },
        transform = { rsp -> toUnreadCountResult(rsp) }
    )

    override suspend fun mergeMemory(
        userId: String,
        content: String,
    ): com.galnevex.dalravex.data.model.DalraVexResult<*> = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.mergeMemory(userId, content) },
        transform = { rsp -> toMergeMemoryResult(rsp) }
    )

    /**
     * pin is nullable and passed through unchanged.
     */
    override suspend fun updateMemory(
        userId: String,
        id: Long,
        content: String,
        pin: Boolean?,
    ): com.galnevex.dalravex.data.model.DalraVexResult<*> = executeRepositoryApiCallWithDalraVexResult(
        apiCall = { remoteDataSource.updateMemory(userId, id, content, pin) },
        transform = { rsp -> toUpdateMemoryResult(rsp) }
    )

    /**
     * Same success and failure mapping as toDeleteMemoryResult.
     */
    private fun toMergeMemoryResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        com.galnevex.dalravex.data.model.DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)

    private fun toUpdateMemoryResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        com.galnevex.dalravex.data.model.DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)

    private fun toUnreadCountResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        /**
         * Returns only unreadCount. Data must be a QueryUnreadMemory or the cast throws
         * ClassCastException.
         */
        com.galnevex.dalravex.data.model.DalraVexResult.Success((rsp.data as com.galnevex.dalravex.data.model.QueryUnreadMemory).unreadCount, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    private fun toMarkReadResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        /**
         * Yields true instead of the payload, yet still fails when data is null.
         */
        com.galnevex.dalravex.data.model.DalraVexResult.Success(true, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    private fun toMemoryListResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        com.galnevex.dalravex.data.model.DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    private fun toMemoryDetailResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        com.galnevex.dalravex.data.model.DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    private fun toMemoryManagementDetailResult(rsp: com.galnevex.dalravex.data.model.ApiResponse) = if (rsp.isSuccess() && rsp.data != null)
        com.galnevex.dalravex.data.model.DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        com.galnevex.dalravex.data.model.DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
}
