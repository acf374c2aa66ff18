/*
 * TradeRepositoryImpl calls this from a Pager factory, so each call must return a new PagingSource
 * instance.
 */
package com.galnevex.dalravex.data.source

import androidx.paging.PagingSource
import com.galnevex.dalravex.data.model.TradeDetailItem

interface PagingDataSource {
    /**
     * A paging source of the transaction records of one type (the tab: 1 or 2).
     */
    fun getPagingSource(pageType: Int): PagingSource<Int, TradeDetailItem>
}
