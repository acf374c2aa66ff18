/*
 * Declares memory operations for one chat session as Flows of DalraVexResult, where the other
 * repositories here use Result of ApiResponse. Reads return a paged list, a management detail, one
 * memory with its related memories, and the unread count. Writes report a Boolean.
 */
package com.galnevex.dalravex.data.memory.repository

import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.model.MemoryDetail
import com.galnevex.dalravex.data.model.MemoryListDetail
import com.galnevex.dalravex.data.model.MemoryManagementDetail
import kotlinx.coroutines.flow.Flow

/**
 * Memory operations for one chat session. Each returns a Flow with one DalraVexResult.
 */
interface MemoryRepository {
    /**
     * Pages start at 1 by default, with 20 items per page.
     */
    fun getMemoryList(sessionId: String, page: Int = 1, pageSize: Int = 20): Flow<DalraVexResult<MemoryListDetail>>

    fun getMemoryManagementDetail(sessionId: String): Flow<DalraVexResult<MemoryManagementDetail>>

    /**
     * Merges the memories of one day (memoryTime as yyyy-MM-dd).
     */
    fun mergeMemory(sessionId: String, memoryTime: String): Flow<DalraVexResult<Boolean>>

    /**
     * A null content or pin leaves that field unchanged.
     */
    fun updateMemory(sessionId: String, memoryId: Long, content: String? = null, pin: Boolean? = null): Flow<DalraVexResult<Boolean>>

    fun deleteMemory(sessionId: String, memoryId: Long): Flow<DalraVexResult<Boolean>>

    /**
     * The memory with its related memories.
     */
    fun pinMemory(sessionId: String, memoryId: Long): Flow<DalraVexResult<MemoryDetail>>

    /**
     * Takes only the sessionId, so it applies to the whole session rather than to one memory.
     */
    fun markMemoryRead(sessionId: String): Flow<DalraVexResult<Boolean>>

    /**
     * The number of unread memories.
     */
    fun getMemoryStatus(sessionId: String): Flow<DalraVexResult<Int>>
}
