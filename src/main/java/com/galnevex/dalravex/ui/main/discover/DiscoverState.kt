/*
 * Holds the discover screen's state: the selected tab, a paging flow for the recommend list, and
 * the weekly list. The weekly list's loading and error flags are set together by
 * DiscoverViewModel.
 */
package com.galnevex.dalravex.ui.main.discover

import androidx.paging.PagingData
import com.galnevex.dalravex.architecture.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import com.galnevex.dalravex.data.model.DiscoverItem

data class DiscoverState(
    val selectedTabIndex: Int = 0,
    val recommendPagingData: Flow<PagingData<DiscoverItem>> = emptyFlow(),
    val weeklyItems: List<DiscoverItem> = emptyList(),
    val isWeeklyLoading: Boolean = false,
    val weeklyLoadError: Boolean = false
) : UiState {

    override fun toString(): String =
        "State(selectedTabIndex=$selectedTabIndex, recommendPagingData=$recommendPagingData, weeklyItems=$weeklyItems" +
            ", isWeeklyLoading=$isWeeklyLoading, weeklyLoadError=$weeklyLoadError)"
}
