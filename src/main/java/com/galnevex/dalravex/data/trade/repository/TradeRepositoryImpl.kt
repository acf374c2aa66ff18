/*
 * Builds the transaction PagingData flow by passing the tab to PagingDataSource inside a Pager
 * factory. Paging calls that factory again for a fresh source each time the current one is
 * invalidated.
 */
package com.galnevex.dalravex.data.trade.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.TradeDetailItem
import com.galnevex.dalravex.data.source.PagingDataSource
import kotlinx.coroutines.flow.Flow

class TradeRepositoryImpl(
    private val tradeDataSource: PagingDataSource
) : BaseRepository(), TradeRepository {

    /**
     * initialLoadSize is set to PAGE_SIZE, so the first load is 20 items rather than Paging's
     * default of three pages, which would be 60.
     */
    override fun getTradePagingFlow(tab: Int): Flow<PagingData<TradeDetailItem>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE)) {
            tradeDataSource.getPagingSource(tab)
        }.flow

    private companion object {
        const val PAGE_SIZE = 20
    }
}
