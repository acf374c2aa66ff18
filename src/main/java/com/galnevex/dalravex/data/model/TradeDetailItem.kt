/*
 * Holds one trade record as a kotlinx-serialization data class: fields without defaults must
 * appear in decoded input, while the optional ones fall back to null when absent.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
@Serializable
data class TradeDetailItem(
    val id: Long,
    val title: String,
    val processedOrderTitle: String,
    val transactionTime: String,
    val amount: String,
    val transactionType: Int,
    val currencyType: Int,
    val eventId: String? = null,
    val context: Map<String, String>? = null,
    val orderNo: String? = null,
    val fulfillOrderNo: String? = null,
    val orderTitle: String? = null,
    val sourceType: Int? = null,
    val expireDate: String? = null,
    val sourceDesc: String? = null,
)
