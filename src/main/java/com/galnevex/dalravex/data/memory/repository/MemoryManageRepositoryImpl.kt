/*
 * Exposes memory operations for a session by pairing each remote data source call with a transform
 * inside BaseRepository's executeRepositoryApiCallWithDalraVexResult. Every transform applies the
 * same test: a response counts as success only when isSuccess() holds and data is non-null.
 * Otherwise it becomes a failure carrying the response code, or -1 when absent, and its message.
 * Most transforms pass data through unchanged, while the unread-count and mark-read ones reshape
 * it into an Int and a Boolean. The data source is the only state held.
 */
package com.galnevex.dalravex.data.memory.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.memory.source.remote.MemoryManageDataSource
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.DalraVexResult

class MemoryManageRepositoryImpl(
    private val remoteDataSource: MemoryManageDataSource,
) : BaseRepository(), MemoryRepository {


    /**
     * A response whose isSuccess() is true but whose data is null still becomes a failure,
     * carrying that response's own code; on success a null msg becomes an empty string.
     */
    private fun <T> toDeleteMemoryResult(rsp: ApiResponse<T>): DalraVexResult<T> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)

    /**
     * 记忆
     */
    override fun getMemoryManagementDetail(
        sessionId: String,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.getMemoryManagementDetail(sessionId) },
        transform = { rsp -> toMemoryManagementDetailResult(rsp) }
    )

    /**
     * The session and memory ids go to the data source unchanged; nothing here checks them.
     */
    override fun deleteMemory(
        sessionId: String,
        memoryId: Long,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.deleteMemory(sessionId, memoryId) },
        transform = { rsp -> toDeleteMemoryResult(rsp) }
    )

    override fun pinMemory(
        sessionId: String,
        memoryId: Long,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.getMemoryDetail(sessionId, memoryId) },
        transform = { rsp -> toMemoryDetailResult(rsp) }
    )

    /**
     * page and pageSize are forwarded as given, with no range check at this layer.
     */
    override fun getMemoryList(
        sessionId: String,
        page: Int,
        pageSize: Int,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.getMemoryList(sessionId, page, pageSize) },
        transform = { rsp -> toMemoryListResult(rsp) }
    )

    /**
     * Callers get Boolean true instead of the response body, so a success says only that the call
     * returned data.
     */
    override fun markMemoryRead(
        sessionId: String,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.markMemoryRead(sessionId) },
        transform = { rsp -> toMarkReadResult(rsp) }
    )

    /**
     * Yields the unread memory count from getUnreadMemoryCount as a plain Int.
     */
    override fun getMemoryStatus(
        sessionId: String,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.getUnreadMemoryCount(sessionId) },
        transform = { rsp -> toUnreadCountResult(rsp) }
    )

    override fun mergeMemory(
        sessionId: String,
        memoryTime: String,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.mergeMemory(sessionId, memoryTime) },
        transform = { rsp -> toMergeMemoryResult(rsp) }
    )

    /**
     * A null content or pin is forwarded as null; this layer fills in no defaults.
     */
    override fun updateMemory(
        sessionId: String,
        memoryId: Long,
        content: String?,
        pin: Boolean?,
    ) = executeRepositoryApiCallWithDalraVexResult(
        call = { remoteDataSource.updateMemory(sessionId, memoryId, content, pin) },
        transform = { rsp -> toUpdateMemoryResult(rsp) }
    )

    private fun <T> toMergeMemoryResult(rsp: ApiResponse<T>): DalraVexResult<T> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)

    private fun <T> toUpdateMemoryResult(rsp: ApiResponse<T>): DalraVexResult<T> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)

    /**
     * rsp.data is smart-cast to non-null after the check, so reading unreadCount cannot throw on a
     * missing body.
     */
    private fun toUnreadCountResult(rsp: ApiResponse<com.galnevex.dalravex.data.model.QueryUnreadMemory>): DalraVexResult<Int> = if (rsp.isSuccess() && rsp.data != null)
        /**
         * Returns only unreadCount.
         */
        DalraVexResult.Success(rsp.data.unreadCount, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    /**
     * Any non-null data gives Success(true); a failed or data-less response gives a failure, never
     * Success(false).
     */
    private fun <T> toMarkReadResult(rsp: ApiResponse<T>): DalraVexResult<Boolean> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(true, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    private fun <T> toMemoryListResult(rsp: ApiResponse<T>): DalraVexResult<T> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    private fun <T> toMemoryDetailResult(rsp: ApiResponse<T>): DalraVexResult<T> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
    /**
     * Uses the same success test as the other pass-through transforms and returns the detail data
     * unchanged.
     */
    private fun <T> toMemoryManagementDetailResult(rsp: ApiResponse<T>): DalraVexResult<T> = if (rsp.isSuccess() && rsp.data != null)
        DalraVexResult.Success(rsp.data, rsp.msg ?: "") else
        DalraVexResult.failure(rsp.code ?: -1, rsp.msg)
}
