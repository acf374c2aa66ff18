package com.galnevex.dalravex.data.search.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.search.source.local.SearchHistoryData
import kotlinx.coroutines.flow.Flow
import datasource.LocalDataSource
import datasource.RemoteDataSource
import model.SearchResultItem

/**
 * 搜索Repository实现类
 */
class SearchRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val localDataSource: LocalDataSource
) : BaseRepository(), SearchRepository {

    /**
     * 清空搜索历史
     */
    override suspend fun clearSearchHistory() {
        localDataSource.clearSearchHistory()
    }
    suspend  fun  saveSearchHistory(query: String){
        // Only empty strings are skipped; queries made only of whitespace are still saved.
        if (query.isNotEmpty()){
            localDataSource.saveSearchHistory(query)
        }
    }
    override fun observeSearchHistory(): Flow<SearchHistoryData> {
        return localDataSource.observeSearchHistory()
    }

    override fun searchCharacters(query: String): Flow<PagingData<SearchResultItem>> {
        // 保存搜索记录
        if (query.isNotEmpty()) {
            launchSafe {
                saveSearchHistory(query)
            }
        }
        // initialLoadSize equals pageSize, so every load, including the first, matches the server
        // page that pageNo points to. A larger first load would make page 2 overlap it.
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
