package com.galnevex.dalravex.ui.main.message

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.StandIns
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Chat: dislike a reply from its long-press menu, and the 灵感 panel, from the app's start. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w411dp-h891dp")
class ChatInspirationJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val state get() = StandIns.api.state

    /** A logged-in user with a new conversation with 林雾 (20001), opened from the message tab; [job] gets its session id. */
    private fun openChat(phone: String, job: (String) -> Unit) {
        AppSession.online()
        val user = AppSession.logIn(phone)
        val sid = synchronized(state) { state.createSession(state.users.getValue(user.userId), 20001, 0, false).first.sessionId }
        AppSession.launchMain().use {
            compose.awaitUi("conversation in the list") { has("今晚雾很大") }
            // a tap inside the app's click debounce is dropped: tap again until the chat shows. The input is on
            // at first, off while the history sync waits on the last reply, and on again with 重试 under the reply.
            compose.awaitUi("chat input enabled once the history is synced", 60_000) {
                (compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty() && has("重试")) ||
                    run { if (!has("灵感")) runCatching { node("今晚雾很大").performClick() }; AppSession.idle(600); false }
            }
            job(sid)
        }
    }


    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text), true).fetchSemanticsNodes().isNotEmpty()

    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text, substring = true), true).onFirst()

    @After
    fun logOutPubSub() = (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).logout()

    @Test
    fun dislikingAReplyFromItsMenuIsRecordedOnTheServer() {
        openChat("13900000023") { sid ->
            val greeting = synchronized(state) { state.messagesOf(sid).single { it.direct == 1 } }
            compose.awaitUi("menu") { has("踩") || run { runCatching { node("今晚雾很大").performTouchInput { longClick() } }; false } }
            compose.onAllNodes(hasText("踩") or hasContentDescription("踩"), true).onFirst().performClick()
            compose.awaitUi("disliked on the server") { synchronized(state) { greeting.respond && !greeting.upvote } }
        }
    }

    @Test
    fun inspirationsComeFromTheServerAndOneIsEditedIntoTheInputAnotherSent() {
        openChat("13900000024") { sid ->
            // The stand-in computes them from the session: the last reply quoted, the character's name.
            val quoted = "你说「今晚雾很大，你也是来看灯」，是什么意思呀？"
            val askName = "林雾，能给我讲讲你自己吗？"
            // 灵感 toggles the panel: tap again only when nothing came for a while
            fun openPanel() {
                var tapped = 0L
                compose.awaitUi("inspirations fetched", 30_000) {
                    has(askName) || run {
                        if (System.currentTimeMillis() - tapped > 8_000) compose.onNode(hasContentDescription("灵感"), true).performClick().also { tapped = System.currentTimeMillis() }
                        false
                    }
                }
            }
            openPanel()
            assertTrue(has(quoted))

            // 编辑 on a row puts its text in the input.
            val y = node(quoted).fetchSemanticsNode().boundsInRoot.center.y
            val edits = compose.onAllNodes(hasContentDescription("编辑"), true)
            edits[edits.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index].performClick()
            compose.awaitUi("edited into the input") {
                compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes()
                    .any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == quoted }
            }

            // Tapping a row sends it: the server gets the message and streams the reply.
            openPanel()
            node(askName).performClick()
            compose.awaitUi("sent and answered", 20_000) {
                synchronized(state) { state.messagesOf(sid).any { it.direct == 0 && it.content == askName } } && has("你说「$askName")
            }
            // The tap's first-response trace event (69533, scene 3: from the panel) reaches the stand-in in the xlog uploads.
            AppSession.awaitUntil("trace event of the tap") {
                synchronized(state) { state.traceEvents.any { it["metaId"].asInt == 69533 && it.getAsJsonObject("props").let { p -> p["scene"].asString == "3" && p["content"].asString == askName } } }
            }
        }
    }
}

