/*
 * Backs the trade screen with two cached paging flows from the repository and a tab-selection
 * state. Intents arrive through handleAction, are cast to TradeIntent and dispatched by
 * processIntent. Only SelectTab exists, and it updates selectedTabIndex.
 */
package com.galnevex.dalravex.ui.trade

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.galnevex.dalravex.data.trade.repository.TradeRepository

@HiltViewModel
class TradeViewModel
    @Inject
    constructor(
        private val tradeRepository: TradeRepository,
    ) : BaseViewModel<State, UiIntent, TradeBase>(
            initialState = State(),
        ) {
        // Lazy, so each flow is built once on first access. cachedIn keeps the loaded pages for
        // new collectors until viewModelScope is cleared.
        private val firstPagingFlow by lazy { createFirstPagingFlow() }
        private val secondPagingFlow by lazy { createSecondPagingFlow() }

        fun getFirstPages() = firstPagingFlow

        fun getSecondPages() = secondPagingFlow

        override fun handleAction(action: UiIntent) {
            // Any other UiIntent type throws a ClassCastException here.
            processIntent(action as TradeIntent)
        }

        // Asks the repository for tab 2, while the first flow asks for tab 1.
        private fun createSecondPagingFlow() =
            tradeRepository
                .getTradePagingFlow(2)
                .cachedIn(viewModelScope)

        private fun createFirstPagingFlow() =
            tradeRepository
                .getTradePagingFlow(tab = 1)
                .cachedIn(viewModelScope)

        fun processIntent(intent: TradeIntent) {
            when (intent) {
                is TradeIntent.SelectTab -> selectTab(intent.index)
            }
        }

        fun selectTab(index: Int) {
            // Only tab indices 0 and 1 are accepted
            if (index == 0 || index == 1) {
                updateState { it.copy(selectedTabIndex = index) }
            }
        }
    }
