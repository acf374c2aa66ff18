/*
 * Serves search history from the local source and paged search results from the remote source.
 * Each searchCharacters call hands a history save for a non-empty query to launchSafe when the
 * Flow is requested, not when it is collected. It then returns a Pager whose pages come from a
 * remote PagingSource built for that query.
 */
package com.galnevex.dalravex.data.search.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.SearchResultItem
import com.galnevex.dalravex.data.search.source.local.SearchLocalDataSource
import com.galnevex.dalravex.data.search.source.remote.SearchRemoteDataSource
import kotlinx.coroutines.flow.Flow

/**
 * 搜索Repository实现类
 */
class SearchRepositoryImpl(
    private val remoteDataSource: SearchRemoteDataSource,
    private val localDataSource: SearchLocalDataSource
) : BaseRepository(), SearchRepository {

    /**
     * 清空搜索历史
     */
    override suspend fun clearSearchHistory() {
        localDataSource.clearSearchHistory()
    }
    suspend  fun  saveSearchHistory(query: String){
        // Empty queries are dropped here as well as in searchCharacters, so callers that use this
        // method directly also cannot store a blank entry.
        if (query.isNotEmpty()){
            localDataSource.saveSearchHistory(query)
        }
    }
    override fun observeSearchHistory(): Flow<List<String>> {
        return localDataSource.getSearchHistory()
    }

    override fun searchCharacters(query: String): Flow<PagingData<SearchResultItem>> {
        // 保存搜索记录
        if (query.isNotEmpty()) {
            launchSafe {
                saveSearchHistory(query)
            }
        }
        // Both page size and initial load size are 20, so the first load asks for the same number
        // of rows as later pages. A prefetch distance of 1 requests the next page only when the
        // list is within one item of its end.
        return Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 1,
                enablePlaceholders = false,
                initialLoadSize = 20
            ),
            pagingSourceFactory = { remoteDataSource.pagingSourceFor(query) }
        ).flow
    }

    companion object
}
