package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * 交易明细分页数据
 */
@Keep
@Serializable
data class TradeDetailPage(
    val transactionDetailList: List<TradeDetailItem> = emptyList(),
    val pageNo: Int? = null,
    val pageSize: Int? = null,
    val total: Int? = 0,
)
