package com.galnevex.dalravex.ui.main.message

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.StandIns
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Chat: the settings drawer and a new chat with the same character, from the app's start. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w411dp-h891dp")
class ChatSettingJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val state get() = StandIns.api.state

    @After
    fun logOutPubSub() = (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).logout()


    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isNotEmpty()

    /** On screen, not only composed (the closed drawer stays composed off the edge). */
    private fun visible(text: String) = shown(text) && compose.onAllNodes(hasText(text, substring = true), true).onFirst().isDisplayed()

    /** A tap within the app's click debounce is dropped: tap [node] again (while it is there) until [done] holds. */
    private fun tapUntil(what: String, node: () -> Unit, done: () -> Boolean) =
        compose.awaitUi(what, 20_000) { done() || run { runCatching(node); AppSession.idle(600); false } }

    /** A logged-in user whose conversation with 林雾 (20001) holds one exchange; returns (userId, sessionId). */
    private fun userWithChat(phone: String): Pair<Long, String> {
        AppSession.online()
        val user = AppSession.logIn(phone)
        val sid = synchronized(state) {
            val s = state.createSession(state.users.getValue(user.userId), 20001, 0, false).first
            state.addMessage(s, 0, "我先说一句").isRead = true
            state.addMessage(s, 1, "雾里的灯更亮").also { it.isRead = true; it.isStreaming = it.direct }
            s.sessionId
        }
        return user.userId to sid
    }

    /** Opens the conversation from the message tab. */
    private fun openChat() {
        compose.awaitUi("conversation in the list", 20_000) { shown("雾里的灯更亮") }
        tapUntil("chat history", { compose.onAllNodes(hasText("雾里的灯更亮", substring = true), true).onFirst().performClick() }) {
            shown("我先说一句") && compose.onAllNodes(hasContentDescription("Settings"), true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun openDrawer() = tapUntil("settings drawer", { compose.onNode(hasContentDescription("Settings"), true).performClick() }) {
        visible("聊天设置") && visible("我的身份设定") && visible("对话设置") && visible("其它") && visible("开启新对话")
    }

    /** The switch on the row of [title] (the drawer's switches are siblings of every row title). */
    private fun switchOn(title: String): SemanticsMatcher {
        val y = compose.onAllNodes(hasText(title), true).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        return isToggleable() and SemanticsMatcher("switch on the row of $title") { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
    }

    @Test
    fun settingsDrawerTurnsFullScreenChatOffAndStoresItAndInteractionOffOnTheServer() {
        val (uid, _) = userWithChat("13900000025")
        AppSession.launchMain().use {
            openChat()
            openDrawer()
            val fullScreen = switchOn("全屏对话")
            compose.onNode(fullScreen, true).performClick()
            compose.awaitUi("switch off and stored") {
                compose.onAllNodes(fullScreen and isOff(), true).fetchSemanticsNodes().isNotEmpty() &&
                    !AppSession.offMain("read setting") { AppSession.app.dataStoreManager.getBoolean("full_screen_chat", true).first() }
            }
            // 互动设置 shows what the server holds (on) and is stored there.
            val interaction = switchOn("互动设置")
            compose.awaitUi("interaction switch on") { compose.onAllNodes(interaction and isOn(), true).fetchSemanticsNodes().isNotEmpty() }
            AppSession.idle(600) // past the app's click debounce
            compose.onNode(interaction, true).performClick()
            compose.awaitUi("interaction off on the server") {
                synchronized(state) { !state.users.getValue(uid).aiUpvote } && compose.onAllNodes(interaction and isOff(), true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test
    fun newChatFromTheDrawerOpensAnEmptySessionAndKeepsTheOldOne() {
        val (uid, old) = userWithChat("13900000026")
        AppSession.launchMain().use {
            openChat()
            openDrawer()
            tapUntil("confirm dialog", { compose.onAllNodes(hasText("开启新对话"), true).onFirst().performClick() }) { shown("确认开启") }
            compose.onAllNodes(hasText("确认开启"), true).onFirst().performClick()

            // A new session on the server, now the active one; the chat shows it with only the greeting.
            compose.awaitUi("new session on the server") { synchronized(state) { state.activeSession[uid to 20001L].let { it != null && it != old } } }
            compose.awaitUi("the new chat, empty but for the greeting", 20_000) { shown("今晚雾很大") && !shown("我先说一句") }
            synchronized(state) { assertFalse(state.sessions.getValue(old).deleted) }

            // The old conversation (greeting + one exchange) is still listed in conversation management (更多 → 对话管理),
            // beside the new one, which is the one in progress.
            tapUntil("more panel", { compose.onNode(hasContentDescription("更多"), true).performClick() }) { shown("对话管理") }
            tapUntil("conversation management", { compose.onAllNodes(hasText("对话管理"), true).onFirst().performClick() }) {
                shown("雾里的灯更亮") && shown("3条对话") && shown("1条对话") && shown("进行中")
            }
        }
    }
}
