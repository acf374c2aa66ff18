/*
 * Tests conversation management for character 20001. It seeds three sessions, each holding one
 * distinguishable message, in StandIns.api.state, then opens the screen by deep link. Pin, remark
 * editing and deletion go through menu, which finds the "⋯" of a card by position and taps until
 * the chosen entry appears. After each action the test checks both the session record under the
 * state's lock and the text on screen. The screen size is fixed by the qualifiers.
 */
package com.galnevex.dalravex.ui.sessionmanage

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.StandIns
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Conversation management of one character, opened by its link, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w411dp-h891dp")
class SessionManageJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so every access re-reads StandIns.api.state.
     */
    private val state get() = StandIns.api.state


    /**
     * Matches on substrings in the unmerged tree, so text inside a longer label also counts.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isNotEmpty()

    /** The "⋯" menu of the card showing [text] (the nearest "⋯" above the text), then its entry [item]. */
    private fun menu(text: String, item: String) {
        compose.awaitUi("card $text") { shown(text) }
        // The top edge of the first node showing the card's text.
        val top = compose.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().first().boundsInRoot.top
        val dots = compose.onAllNodes(hasText("⋯"), true)
        // Picks the lowest "⋯" whose top is not below the text; with dots at tops 100, 300 and 500
        // and text at 320, it keeps 100 and 300 and chooses 300. maxBy throws if no dot is above
        // the text.
        val index = dots.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top <= top }.maxBy { it.value.boundsInRoot.top }.index
        // a tap within the app's click debounce is dropped: tap again until the menu shows
        compose.awaitUi("menu $item") { shown(item) || run { dots[index].performClick(); AppSession.idle(600); shown(item) } }
        compose.onNodeWithText(item, useUnmergedTree = true).performClick()
        // Gives the chosen action time to open its dialog or finish.
        AppSession.idle(300)
    }

    @Test
    fun listPinRemarkDeleteAndSwitchConversations() {
        AppSession.online()
        val user = AppSession.logIn("13900000010")
        // createSession returns a pair whose first element is the session; each message text makes
        // its card findable.
        val (s1, s2, s3) = synchronized(state) {
            val u = state.users.getValue(user.userId)
            listOf("第一段对话", "第二段对话", "第三段对话").map { text ->
                state.createSession(u, 20001, 0, true).first.also { state.addMessage(it, 0, text) }.sessionId
            }
        }
        // The sessionId names the third session in the link that opens the screen.
        AppSession.launchMain("xting://open/sessionManage?characterId=20001&sessionId=$s3").use {
            compose.awaitUi("the three conversations") { shown("第一段对话") && shown("第二段对话") && shown("第三段对话") }

            menu("第一段对话", "置顶")
            compose.awaitUi("pinned") { synchronized(state) { state.sessions.getValue(s1).pinned } }

            menu("第一段对话", "编辑备注")
            // Replaces the whole field content, so any existing remark is overwritten.
            compose.onNode(hasSetTextAction(), true).performTextReplacement("灯会那晚")
            compose.awaitUi("确认") { shown("确认") }
            compose.onNodeWithText("确认", useUnmergedTree = true).performClick()
            compose.awaitUi("remark shown") { synchronized(state) { state.sessions.getValue(s1).comment == "灯会那晚" } && shown("灯会那晚") }

            menu("第二段对话", "删除")
            compose.awaitUi("确认删除") { shown("确认删除") }
            compose.onNodeWithText("确认删除", useUnmergedTree = true).performClick()
            // The record is flagged deleted, so getValue still finds it, and its card must be gone
            // from the screen.
            compose.awaitUi("deleted") { synchronized(state) { state.sessions.getValue(s2).deleted } && !shown("第二段对话") }

            compose.onNode(hasText("第一段对话"), true).performClick()
            AppSession.idle(300)
            compose.awaitUi("切换对话") { shown("切换对话") }
            compose.onNodeWithText("切换对话", useUnmergedTree = true).performClick()
            // activeSession is keyed by the pair of user id and character id.
            compose.awaitUi("switched") { synchronized(state) { state.activeSession[user.userId to 20001L] == s1 } }
        }
    }
}
