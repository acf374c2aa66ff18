/*
 * Serves the discover feed through Paging. Each load call builds a Pager whose factory asks the
 * remote source for a new PagingSource and stores it in currentPagingSource. refresh invalidates
 * that stored source, so Paging calls the factory again and starts a new generation. Calling
 * refresh before any source has been created does nothing, because the field is still null.
 */
package com.galnevex.dalravex.data.discover.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.discover.source.remote.DiscoverRemoteDataSource
import com.galnevex.dalravex.data.model.DiscoverItem
import kotlinx.coroutines.flow.Flow

class DiscoverRepositoryImpl(
    private val remoteDataSource: DiscoverRemoteDataSource
) : BaseRepository(), DiscoverRepository {

    /**
     * The paging source in use, invalidated by refresh so the pager reloads from page 1.
     */
    private var currentPagingSource: PagingSource<Int, DiscoverItem>? = null

    override fun load(): Flow<PagingData<DiscoverItem>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) {
            // The factory runs once per paging generation, so after each invalidation the field
            // points at the newest source.
            remoteDataSource.getPagingSource().also { currentPagingSource = it }
        }.flow

    override suspend fun getWeeklyChoices(): List<DiscoverItem> = remoteDataSource.getWeeklyItems()

    override fun refresh() {
        currentPagingSource?.invalidate()
    }

    private companion object {
        /**
         * Also used as initialLoadSize, so the first load fetches 20 items instead of Paging's
         * default of three pages.
         */
        const val PAGE_SIZE = 20
    }
}
