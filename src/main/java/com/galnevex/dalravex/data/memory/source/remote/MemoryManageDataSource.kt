/*
 * Declares the remote memory calls, each suspending and returning an ApiResponse keyed by
 * sessionId. Compared with MemoryRepository, the page argument is pageNo, the pin flag is
 * isImportant, and the single-memory fetch is getMemoryDetail. Mark-read and unread count return
 * MarkReadMemory and QueryUnreadMemory instead of Boolean and Int.
 */
package com.galnevex.dalravex.data.memory.source.remote

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.MarkReadMemory
import com.galnevex.dalravex.data.model.MemoryDetail
import com.galnevex.dalravex.data.model.MemoryListDetail
import com.galnevex.dalravex.data.model.MemoryManagementDetail
import com.galnevex.dalravex.data.model.QueryUnreadMemory

/**
 * 记忆管理的远程数据源
 */
interface MemoryManageDataSource {
    suspend fun mergeMemory(sessionId: String, memoryTime: String): ApiResponse<Boolean>

    suspend fun deleteMemory(sessionId: String, memoryId: Long): ApiResponse<Boolean>

    /**
     * Both content and isImportant are nullable, so one call can carry either value or both.
     */
    suspend fun updateMemory(sessionId: String, memoryId: Long, content: String?, isImportant: Boolean?): ApiResponse<Boolean>

    suspend fun getMemoryManagementDetail(sessionId: String): ApiResponse<MemoryManagementDetail>

    suspend fun getMemoryDetail(sessionId: String, memoryId: Long): ApiResponse<MemoryDetail>

    suspend fun getMemoryList(sessionId: String, pageNo: Int, pageSize: Int): ApiResponse<MemoryListDetail>

    suspend fun markMemoryRead(sessionId: String): ApiResponse<MarkReadMemory>

    suspend fun getUnreadMemoryCount(sessionId: String): ApiResponse<QueryUnreadMemory>
}
