/*
 * Exposes one tab's transaction history as a PagingData stream for the UI to collect.
 */
package com.galnevex.dalravex.data.trade.repository

import androidx.paging.PagingData
import com.galnevex.dalravex.data.model.TradeDetailItem
import kotlinx.coroutines.flow.Flow

/**
 * 交易明细（两个标签页：1、2）
 */
interface TradeRepository {
    fun getTradePagingFlow(tab: Int): Flow<PagingData<TradeDetailItem>>
}
