/*
 * Declares the stored search-history list: saving and clearing are suspend calls, and the list
 * itself is read as a Flow.
 */
package com.galnevex.dalravex.data.search.source.local

import kotlinx.coroutines.flow.Flow

/**
 * 本地搜索历史（最新在前，最多 20 条）
 */
interface SearchLocalDataSource {
    suspend fun clearSearchHistory()

    fun getSearchHistory(): Flow<List<String>>

    suspend fun saveSearchHistory(keyword: String)
}
