/*
 * Tests SearchViewModel against an in-memory repository. One test checks that the stored history
 * reaches state, that a history tap sets the query and runs one search, and that clearing empties
 * the history in state. The other checks that a whitespace-only query sends a ShowError effect and
 * no search. Every action is followed by idling the main looper, because postAction only queues
 * work.
 */
package com.galnevex.dalravex.ui.search

import android.os.Looper
import androidx.paging.PagingData
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.model.SearchResultItem
import com.galnevex.dalravex.data.search.repository.SearchRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SearchViewModelTest {

    /**
     * history is a MutableStateFlow, so clearing it re-emits to the view model's collector.
     * searched records every query passed to searchCharacters.
     */
    private class FakeRepository : SearchRepository {
        val history = MutableStateFlow(listOf("猫娘", "骑士"))
        val searched = mutableListOf<String>()
        override fun observeSearchHistory(): Flow<List<String>> = history
        override suspend fun clearSearchHistory() { history.value = emptyList() }
        override fun searchCharacters(query: String): Flow<PagingData<SearchResultItem>> {
            searched += query
            // Returning empty paging data means only the recorded query is checked, not any
            // results.
            return flowOf(PagingData.empty())
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun historyIsShownSearchedAndCleared() {
        val repository = FakeRepository()
        val model = SearchViewModel(repository)
        // Idling after construction lets the view model's history collection deliver its first
        // value into state.
        idle()
        assertEquals(listOf("猫娘", "骑士"), model.state.value.history)

        model.postAction(SearchIntent.HistoryClicked("骑士"))
        idle()
        assertEquals("骑士", model.state.value.query)
        // Exactly one search must be made, with the tapped text.
        assertEquals(listOf("骑士"), repository.searched)

        model.postAction(SearchIntent.ClearHistory)
        idle()
        // ClearHistory reaches the repository's clearSearchHistory, whose new empty list flows
        // back into state.
        assertEquals(emptyList<String>(), model.state.value.history)
    }

    @Test
    fun blankQueryIsRejected() {
        val repository = FakeRepository()
        val model = SearchViewModel(repository)
        // Both actions are queued before one idle, so Submit sees the three-space query.
        model.postAction(SearchIntent.QueryChanged("   "))
        model.postAction(SearchIntent.Submit)
        idle()
        // The 1-second timeout fails the test instead of hanging if no effect is emitted.
        val effect = runBlocking { withTimeout(1_000) { model.effects.first() } }
        assertEquals(SearchEffect.ShowError("请输入搜索关键词"), effect)
        // An empty searched list proves the blank query never reached the repository.
        assertEquals(emptyList<String>(), repository.searched)
    }
}
