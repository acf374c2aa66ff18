/*
 * The only intent of the trade detail screen: selecting a tab by its index.
 */
package com.galnevex.dalravex.ui.trade

import com.galnevex.dalravex.architecture.UiIntent

/**
 * 交易明细页面的用户意图
 */
sealed interface TradeIntent : UiIntent {
    data class SelectTab(val index: Int) : TradeIntent
}
