/*
 * Keeps recent search keywords in one stored SearchHistoryData object under a single key and
 * exposes them as a flow. Each change reads the current value once, edits a copy, then writes a
 * new object back.
 */
package com.galnevex.dalravex.data.search.source.local

import com.galnevex.dalravex.architecture.source.local.BaseDataStoreDataSource
import com.galnevex.dalravex.data.DataStoreManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SearchLocalDataSourceImpl(dataStoreManager: DataStoreManager) :
    BaseDataStoreDataSource(dataStoreManager), SearchLocalDataSource {
    companion object {
        private const val KEY_SEARCH_HISTORY = "search_history"
    }

    override suspend fun clearSearchHistory() {
        // Writes an empty list rather than removing the key, so getSearchHistory emits an empty
        // list.
        dataStoreManager.putObject(KEY_SEARCH_HISTORY, SearchHistoryData(emptyList()))
    }

    override fun getSearchHistory(): Flow<List<String>> =
        dataStoreManager.getObject<SearchHistoryData>(KEY_SEARCH_HISTORY)
            .map { it?.queries.orEmpty() }

    override suspend fun saveSearchHistory(keyword: String) {
        if (keyword.isBlank()) return
        val history = dataStoreManager.getObject<SearchHistoryData>(KEY_SEARCH_HISTORY).first()
        val current = (history ?: SearchHistoryData()).queries.toMutableList()
        // Newest first, at most 20 entries
        current.remove(keyword)
        current.add(0, keyword)
        // Dropping one entry is enough because each save adds only one.
        if (current.size > 20) current.removeAt(current.lastIndex)
        dataStoreManager.putObject(KEY_SEARCH_HISTORY, SearchHistoryData(current))
    }

    suspend fun deleteSearchHistory(keyword: String) {
        val history = dataStoreManager.getObject<SearchHistoryData>(KEY_SEARCH_HISTORY).first()
        // Removes every matching entry, and an absent keyword still rewrites the same list.
        val current = (history ?: SearchHistoryData()).queries.filter { it != keyword }
        dataStoreManager.putObject(KEY_SEARCH_HISTORY, SearchHistoryData(current))
    }
}
