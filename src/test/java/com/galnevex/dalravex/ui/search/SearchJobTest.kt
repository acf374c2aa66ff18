/*
 * Searches for a character by name from the Discover tab and checks both the result list and the
 * stored history, reading the history through SearchRepository's flow. It then clears the history
 * through a confirmation dialog. The helper shown skips the editable field, so the typed query
 * never counts as a match. The helper has turns assertion failures into booleans for awaitUntil
 * and assertFalse.
 */
package com.galnevex.dalravex.ui.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.search.repository.SearchRepository
import com.galnevex.dalravex.start.AppSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Search a character by name from the Discover tab; the query is kept in the history, which can be cleared. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class SearchJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun searchByNameThenClearHistory() {
        AppSession.logIn()
        AppSession.launchMain().use {
            compose.onNodeWithText("发现", useUnmergedTree = true).performClick()
            AppSession.idle()
            compose.onNodeWithContentDescription("搜索").performClick()
            AppSession.idle()

            // hasSetTextAction matches the only editable field; onNode fails if there are none or
            // several.
            compose.onNode(hasSetTextAction()).performTextInput("白砚")
            compose.onNodeWithText("搜索").performClick()
            // The result is recognised by that character's intro text.
            AppSession.awaitUntil("search result") { has { compose.onNodeWithText("古风书生，代写家书", useUnmergedTree = true).assertExists() } }
            compose.onNode(shown("白砚"), useUnmergedTree = true).assertExists()
            // Another character's name must be absent, which shows the search filtered the list.
            assertFalse(has { compose.onNode(shown("林雾"), useUnmergedTree = true).assertExists() })

            // The query was stored; with the query cleared the history shows it.
            val repository = AppSession.graph.searchRepositoryProvider.get() as SearchRepository
            // first() takes the flow's current value; equality with a one-item list fails on a
            // duplicate entry or leftover history.
            AppSession.awaitUntil("history stored") { runBlocking { repository.observeSearchHistory().first() } == listOf("白砚") }
            // Clearing the query text brings the history view back.
            compose.onNodeWithContentDescription("清除").performClick()
            AppSession.awaitUntil("history shown") { has { compose.onNodeWithText("历史搜索").assertExists() } }
            compose.onNode(shown("白砚"), useUnmergedTree = true).assertExists()

            // a tap inside the app's click debounce is dropped: tap again until the dialog shows
            AppSession.awaitUntil("confirm dialog") {
                // The || short-circuits: if the dialog exists the condition is true; otherwise the
                // run block taps, idles 600 ms to get past the debounce, and returns false so
                // awaitUntil polls again.
                has { compose.onNodeWithText("确认").assertExists() } ||
                    run { compose.onNodeWithContentDescription("清除历史").performClick(); AppSession.idle(600); false }
            }
            compose.onNodeWithText("确认").performClick()
            // The store must be emptied, not just hidden on screen.
            AppSession.awaitUntil("history cleared") { runBlocking { repository.observeSearchHistory().first() }.isEmpty() }
            AppSession.idle()
            assertFalse(has { compose.onNodeWithText("历史搜索").assertExists() })
            assertFalse(has { compose.onNode(shown("白砚"), useUnmergedTree = true).assertExists() })
        }
    }

    /** A text on screen other than the query field's own. */
    private fun shown(text: String) = hasText(text) and !hasSetTextAction()

    /**
     * Maps any exception from the check to false.
     */
    private fun has(check: () -> Unit) = runCatching(check).isSuccess
}
