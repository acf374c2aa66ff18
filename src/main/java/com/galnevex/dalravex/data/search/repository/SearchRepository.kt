/*
 * Exposes search to the UI: the history as a Flow of strings, and the results for each query as a
 * PagingData stream that the Paging library loads page by page.
 */
package com.galnevex.dalravex.data.search.repository

import androidx.paging.PagingData
import com.galnevex.dalravex.data.model.SearchResultItem
import kotlinx.coroutines.flow.Flow

interface SearchRepository {
    fun observeSearchHistory(): Flow<List<String>>

    /**
     * Clearing suspends, while the history itself is observed as a Flow.
     */
    suspend fun clearSearchHistory()

    fun searchCharacters(query: String): Flow<PagingData<SearchResultItem>>
}
