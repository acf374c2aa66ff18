/*
 * Logs in through AppSession, opens MainActivity on the settings deep link, taps the about row,
 * and checks the version text and the app name. await polls until a text is shown and then idles
 * 800 ms. click scrolls the lazy list to a row, taps it and idles 300 ms.
 */
package com.galnevex.dalravex.ui.about

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The about page, reached from the settings list. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class AboutJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Searches the unmerged tree, so text nested inside a merged clickable row still matches its
     * own node.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = AppSession.awaitUntil(text) { shown(text) }.also { AppSession.idle(800) } // screen transitions settle
    private fun click(text: String) = reveal(text).performClick().also { AppSession.idle(300) }
    /** The list is lazy: rows below the fold are composed once scrolled to. */
    private fun reveal(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        .let { compose.onNodeWithText(text, useUnmergedTree = true).assertExists() }

    /** About page from the settings list. */
    @Test
    fun aboutPageFromSettings() {
        AppSession.logIn()
        AppSession.launchMain("xting://open/setting").use {
            // "青少年模式" is awaited as the sign that the settings list has loaded.
            await("青少年模式")
            click("关于我们")
            await("版本号：V1.2.2")
            // Compares against the app_name resource, so the check holds whatever that string is.
            compose.onNodeWithText(AppSession.app.getString(com.galnevex.dalravex.R.string.app_name), useUnmergedTree = true).assertExists()
        }
    }
}
