/*
 * Contract of the search screen. Results sit in the state as a Paging Flow rather than a list.
 * That Flow defaults to emptyFlow, which emits nothing, so a screen built from the default state
 * has no pages to show. Clicking a role turns the full result item into an OpenRole effect holding
 * just its id and URL.
 */
package com.galnevex.dalravex.ui.search

import androidx.paging.PagingData
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.SearchResultItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * 搜索结果中的一个角色（数据层的 [SearchResultItem]）
 */
typealias SearchResult = SearchResultItem

data class SearchState(
    val query: String = "",
    val history: List<String> = emptyList(),
    val pagingData: Flow<PagingData<SearchResult>> = emptyFlow(),
    val isSearching: Boolean = false,
    val error: String? = null
) : UiState

sealed class SearchIntent : UiIntent {
    data class QueryChanged(val text: String) : SearchIntent()

    data object Submit : SearchIntent()

    data object ClearQuery : SearchIntent()

    /**
     * This intent carries the whole result item, while the matching OpenRole effect passes on only
     * characterId and characterUrl.
     */
    data class RoleClicked(val item: SearchResult) : SearchIntent()

    data class HistoryClicked(val keyword: String) : SearchIntent()

    data object ClearHistory : SearchIntent()
}

sealed class SearchEffect : UiEffect {
    data class ShowError(val message: String) : SearchEffect()

    /**
     * The characterUrl is nullable, so whoever handles this effect must cope with a role that has
     * no URL.
     */
    data class OpenRole(val characterId: Long, val characterUrl: String?) : SearchEffect()
}
