package com.galnevex.dalravex.ui.main.message

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.StandIns
import kotlinx.coroutines.runBlocking
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay

/** The message tab and the chat, from the app's start against the stand-in servers. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w411dp-h891dp")
class MessageJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val state get() = StandIns.api.state

    /** A logged-in user with a conversation with 林雾 (20001) on the server; returns (userId, sessionId). */
    private fun userWithChat(phone: String, extra: Int = 0): Pair<Long, String> {
        AppSession.online()
        val user = AppSession.logIn(phone)
        val sid = synchronized(state) {
            val s = state.createSession(state.users.getValue(user.userId), 20001, 0, false).first
            // An earlier conversation: the character's replies were streamed, as the stand-in writes them.
            repeat(extra) { i -> state.addMessage(s, i % 2, "旧话$i").also { it.isRead = true; it.isStreaming = it.direct } }
            s.sessionId
        }
        return user.userId to sid
    }


    private fun ComposeTestRule.await(what: String, text: String, timeoutMs: Long = 10_000) =
        awaitUi(what, timeoutMs) { onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isNotEmpty() }

    /** The pub/sub SDK is one per process: the next test's app logs in again. */
    @After
    fun logOutPubSub() = (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).logout()

    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text, substring = true), true).onFirst()

    private fun unread(sid: String) = runBlocking {
        (AppSession.graph.messageLocalDataSourceProvider.get() as MessageLocalDataSource).getSessions().getOrThrow()
            .firstOrNull { it.sessionId == sid }?.unreadCount
    }

    private fun back(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        AppSession.idle(500)
    }

    @Test
    fun messageTabListsConversationsLiveMarksReadAndDeletesAllChatsWithACharacter() {
        val (uid, sid) = userWithChat("13900000008")
        AppSession.launchMain().use { scenario ->
            compose.await("conversation in the list", "今晚雾很大")
            compose.await("the character's name on its row, before its chat was opened", "林雾")
            assertEquals(1, unread(sid))

            // Live: the character writes on the server side, the list follows over the socket.
            synchronized(state) { state.addMessage(state.sessions.getValue(sid), 1, "灯会要开始了") }
            state.sessionListener?.invoke(uid)
            compose.await("live update of the list", "灯会要开始了")

            // Open it: marked read locally and on the server.
            node("灯会要开始了").performClick()
            compose.awaitUi("marked read") { unread(sid) == 0 && synchronized(state) { state.messagesOf(sid).all { it.isRead } } }
            back(scenario)

            // Swipe the row, 删除, confirm: every conversation with the character is gone.
            compose.await("back on the list", "灯会要开始了")
            node("灯会要开始了").performTouchInput { swipeLeft() }
            AppSession.idle(500)
            // Every row has its 删除 behind it: the one on this row's line.
            val y = node("灯会要开始了").fetchSemanticsNode().boundsInRoot.center.y
            val buttons = compose.onAllNodes(hasText("删除"), true)
            val delete = buttons[buttons.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index]
            // a tap inside the app's click debounce is dropped: tap again until the dialog shows
            compose.awaitUi("delete dialog") {
                compose.onAllNodes(hasText("确认删除"), true).fetchSemanticsNodes().isNotEmpty() ||
                    run { delete.performClick(); AppSession.idle(600); false }
            }
            compose.onNodeWithText("确认删除", useUnmergedTree = true).performClick()
            compose.awaitUi("deleted") {
                synchronized(state) { state.sessions.values.none { it.userId == uid && it.characterId == 20001L && !it.deleted } } &&
                    compose.onAllNodes(hasText("灯会要开始了", substring = true), true).fetchSemanticsNodes().isEmpty()
            }
        }
        // Leaving the app clears the list's view model: the connection's status no longer reaches it.
        AppSession.idle(300)
        val listeners = PubSubManager::class.java.getDeclaredField("statusListeners").apply { isAccessible = true }
            .get(AppSession.graph.pubSubManagerProvider.get()) as Set<*>
        assertTrue("$listeners", listeners.isEmpty())
    }

    @Test
    fun chatSendsTwoMessagesWithStreamedRepliesLoadsOlderRegeneratesLikesAndRefusesEmpty() {
        val (_, sid) = userWithChat("13900000009", extra = 30)
        AppSession.launchMain().use { scenario ->
            compose.await("conversation in the list", "旧话29")
            node("旧话29").performClick()
            compose.await("history", "旧话", 20_000)

            // Load older: scrolling to the top pages in the earlier history from Room.
            compose.awaitUi("older messages", 20_000) {
                runCatching { compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("旧话", substring = true)), true).performScrollToIndex(0) }
                compose.onAllNodes(hasText("今晚雾很大", substring = true), true).fetchSemanticsNodes().isNotEmpty()
            }

            // Empty input: no send button (the bar only offers it for non-blank text).
            compose.awaitUi("input enabled once the history is synced", 40_000) { compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty() }
            input().performClick()
            keyboard(scenario)
            input().performTextReplacement("   ")
            AppSession.idle(300)
            assertTrue(compose.onAllNodes(hasContentDescription("发送"), true).fetchSemanticsNodes().isEmpty())

            for (text in listOf("你好呀", "明天还来吗")) {
                input().performTextReplacement(text)
                compose.awaitUi("send button") { compose.onAllNodes(hasContentDescription("发送"), true).fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(hasContentDescription("发送"), true).performClick()
                compose.await("streamed reply to $text", "你说「$text」", 20_000)
                compose.awaitUi("reply finished, input enabled again") {
                    synchronized(state) { state.messagesOf(sid).last().status == 1 } && compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty()
                }
            }
            val ai = synchronized(state) { state.messagesOf(sid).last() }

            // Regenerate the last reply (重试), then like it (long press menu 赞).
            toBottom()
            compose.awaitUi("retry under the last reply") { compose.onAllNodes(hasContentDescription("重试"), true).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasContentDescription("重试"), true).onFirst().performClick()
            compose.await("regenerated reply", "换个说法：你说「明天还来吗」", 20_000)
            toBottom()
            node("换个说法").performTouchInput { longClick() }
            AppSession.idle(300)
            compose.onAllNodes(hasText("赞") or hasContentDescription("赞"), true).onFirst().performClick()
            compose.awaitUi("liked") { synchronized(state) { ai.upvote } }
        }
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideScreenOpensTheChatBesideTheList() {
        userWithChat("13900000012")
        AppSession.launchMain().use {
            compose.await("conversation in the list", "今晚雾很大")
            // a tap inside the app's click debounce is dropped: tap again until the chat pane shows
            compose.awaitUi("chat pane", 20_000) {
                compose.onAllNodes(chatInput, true).fetchSemanticsNodes().isNotEmpty() ||
                    run { node("今晚雾很大").performClick(); AppSession.idle(600); false }
            }
            val pane = compose.onNode(chatInput, true).fetchSemanticsNode().boundsInRoot
            val row = node("今晚雾很大").fetchSemanticsNode().boundsInRoot
            assertTrue("list $row beside the chat $pane", row.right <= pane.left)
        }
    }

    /** Scrolls the chat to its end (the last reply grows its buttons once the reply is done). */
    private fun toBottom() {
        repeat(3) { compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("你说", substring = true)), true).performTouchInput { swipeUp() } }
        AppSession.idle(300)
    }

    /** The chat's text field, also while it is disabled (it takes text once the history is synced). */
    private val chatInput = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)

    private fun input() = compose.onNode(hasSetTextAction(), true)

    /**
     * Robolectric shows no soft keyboard: the chat reads it from the window's visible display frame, which
     * Robolectric takes from the display, so the display is made half as tall, as a keyboard would leave it.
     */
    private fun keyboard(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { activity ->
            val display = ShadowDisplay.getDefaultDisplay()
            shadowOf(display).setHeight(activity.window.decorView.height / 2)
            activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        }
        AppSession.idle(300)
    }
}
