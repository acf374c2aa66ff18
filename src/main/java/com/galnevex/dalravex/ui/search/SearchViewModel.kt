/*
 * Drives the search screen by turning SearchIntent values into state updates and one-shot effects.
 * At construction it also subscribes to the repository's search history. The typed query lives in
 * state, while the last submitted keyword and its paging flow live in fields. search compares the
 * two to decide whether to build a new flow or reuse the current one. Every change goes through
 * updateState with pure copy helpers from the companion.
 */
package com.galnevex.dalravex.ui.search

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.model.SearchResultItem
import com.galnevex.dalravex.data.search.repository.SearchRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val searchRepository: SearchRepository
) : BaseViewModel<SearchState, SearchIntent, SearchEffect>(SearchState()) {

    /**
     * Holds emptyFlow until the first search. After that it is replaced, never mutated.
     */
    var pagingData: Flow<PagingData<SearchResultItem>> = emptyFlow()
        private set

    /**
     * The last submitted trimmed keyword. clearSearch empties it, so submitting the same text
     * again builds a new flow.
     */
    var searchKeyword: String = ""
        private set

    // 初始化时加载搜索历史
    init { loadSearchHistory() }

    override fun handleAction(action: SearchIntent) = handleIntent(action)

    fun handleIntent(intent: SearchIntent) {
        when (intent) {
            is SearchIntent.QueryChanged -> updateQuery(intent.text)
            is SearchIntent.Submit -> search()
            is SearchIntent.ClearQuery -> clearSearch()
            is SearchIntent.RoleClicked -> onRoleClick(intent.item)
            is SearchIntent.HistoryClicked -> onSearchFromHistory(intent.keyword)
            is SearchIntent.ClearHistory -> clearSearchHistory()
        }
    }

    /**
     * The keyword is written into the query first because search reads the query from state, not
     * from an argument.
     */
    fun onSearchFromHistory(keyword: String) {
        updateState { withSearchKeyword(keyword, it) }
        search()
    }

    fun onRoleClick(item: SearchResultItem) {
        // Ids are strings. A numeric id such as "42" opens role 42, while one like "abc" produces
        // an error effect instead.
        val roleId = item.id.toLongOrNull()
        if (roleId == null) {
            sendEffect(SearchEffect.ShowError("无效角色 id"))
            return
        }
        sendEffect(SearchEffect.OpenRole(roleId, item.avatar))
    }

    fun updateQuery(text: String) {
        updateState { withQueryText(text, it) }
    }

    fun clearSearch() {
        searchKeyword = ""
        updateState { clearQuery(it) }
    }

    fun clearSearchHistory() {
        // State is not touched here. The emptied list arrives through the history subscription.
        viewModelScope.launch { searchRepository.clearSearchHistory() }
    }

    private fun loadSearchHistory() {
        // 订阅仓库的搜索历史
        viewModelScope.launch {
            // collect suspends for as long as viewModelScope lives, and each emission replaces
            // state.history.
            searchRepository.observeSearchHistory().collect(SearchHistoryCollector(this@SearchViewModel))
        }
    }

    fun search() {
        // Because of trimming, " cat " and "cat" count as the same keyword.
        val q = state.value.query.trim()
        if (q.isEmpty()) {
            sendEffect(SearchEffect.ShowError("请输入搜索关键词"))
            return
        }

        // 关键词未变且已有分页流时复用，否则重新搜索
        if (q != searchKeyword || pagingData == emptyFlow<PagingData<SearchResultItem>>()) {
            searchKeyword = q
            // cachedIn keeps the loaded pages in viewModelScope, so new collectors reuse them
            // instead of reloading.
            pagingData = searchRepository.searchCharacters(q).cachedIn(viewModelScope)
            updateState { applyPagingResultsState(this@SearchViewModel, it) }
        } else {
            updateState { applyPagingResults(this@SearchViewModel, it) }
        }

        // This runs after either branch, so the final state holds the current pagingData with
        // isSearching false.
        updateState { resetResults(it) }
    }

    private companion object {
        fun withSearchKeyword(keyword: String, state: SearchState): SearchState {
            return state.copy(query = keyword)
        }
        fun withQueryText(text: String, state: SearchState): SearchState {
            return state.copy(query = text)
        }
        fun clearQuery(state: SearchState): SearchState {
            return state.copy(query = "", error = null)
        }
        fun applyPagingResults(model: SearchViewModel, state: SearchState): SearchState {
            return state.copy(isSearching = true, pagingData = model.pagingData, error = null)
        }
        fun applyPagingResultsState(model: SearchViewModel, state: SearchState): SearchState {
            return state.copy(isSearching = true, pagingData = model.pagingData, error = null)
        }
        fun resetResults(state: SearchState): SearchState {
            return state.copy(isSearching = false)
        }
    }

    /**
     * Lets outside collaborators such as SearchHistoryCollector apply a state transform.
     */
    fun applyStateUpdate(update: (SearchState) -> SearchState) {
        updateState { update(it) }
    }
}
