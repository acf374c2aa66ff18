package com.galnevex.dalravex.ui.main.message

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.StandIns
import kotlin.math.abs
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay

/** Chat: edit the message the user sent, and resend one whose sending failed, from the app's start. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w411dp-h891dp")
class ChatEditJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val state get() = StandIns.api.state
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** A logged-in user with a conversation with 林雾 (20001), opened from the message tab; returns (userId, sessionId). */
    private fun openChat(phone: String): Pair<Long, String> {
        AppSession.online()
        val user = AppSession.logIn(phone)
        val sid = synchronized(state) { state.createSession(state.users.getValue(user.userId), 20001, 0, false).first.sessionId }
        scenario = AppSession.launchMain()
        compose.awaitUi("conversation in the list") { has("今晚雾很大") }
        // a tap inside the app's click debounce is dropped: tap again until the chat shows
        compose.awaitUi("chat input enabled once the history is synced", 40_000) {
            compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty() ||
                run { if (!has("灵感")) runCatching { node("今晚雾很大").performClick() }; AppSession.idle(600); false }
        }
        return user.userId to sid
    }


    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text), true).fetchSemanticsNodes().isNotEmpty()

    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text, substring = true), true).onFirst()

    /** Of the nodes [matcher] finds, taps the one nearest (in height) to the bubble of exactly the text [near]. */
    private fun tapNear(matcher: SemanticsMatcher, near: String) {
        val y = compose.onAllNodes(hasText(near), true).onFirst().fetchSemanticsNode().boundsInRoot.center.y
        val all = compose.onAllNodes(matcher, true)
        all[all.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index].performClick()
    }

    /** Types [text] into the chat input and taps 发送 (the bar offers it while the keyboard is up). */
    private fun send(text: String) {
        // the input is composed anew as the keyboard space opens, and is off while the history sync waits on the
        // last reply: focus and type again until 发送 shows
        var tries = 0
        compose.awaitUi("send button", 60_000) {
            compose.onAllNodes(hasContentDescription("发送"), true).fetchSemanticsNodes().isNotEmpty() || run {
                runCatching {
                    if (tries++ % 10 == 0) { compose.onNode(hasSetTextAction(), true).performClick(); keyboard() }
                    compose.onNode(hasSetTextAction(), true).performTextReplacement(text)
                }
                false
            }
        }
        compose.onNode(hasContentDescription("发送"), true).performClick()
    }

    /**
     * Robolectric shows no soft keyboard: the chat reads it from the window's visible display frame, which
     * Robolectric takes from the display, so the display is made half as tall, as a keyboard would leave it.
     */
    private fun keyboard() {
        scenario.onActivity { activity ->
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(activity.window.decorView.height / 2)
            activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        }
        AppSession.idle(300)
    }

    /** Scrolls the chat to its end (the last reply grows its buttons once the reply is done). */
    private fun toBottom() {
        repeat(3) { compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("你说", substring = true)), true).performTouchInput { swipeUp() } }
        AppSession.idle(300)
    }

    @After
    fun logOutPubSub() {
        (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).logout()
        if (::scenario.isInitialized) scenario.close()
    }

    @Test
    fun editingTheSentMessageChangesItOnTheServerAndItsReplyIsRegeneratedForTheNewText() {
        val (_, sid) = openChat("13900000021")
        send("明天去爬山")
        compose.awaitUi("streamed reply", 20_000) {
            has("你说「明天去爬山」") && synchronized(state) { state.messagesOf(sid).last().status == 1 } &&
                compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty()
        }
        val question = synchronized(state) { state.messagesOf(sid).single { it.direct == 0 } }

        // 编辑 under the user's own bubble opens the editor with its text; 完成 sends the new text.
        toBottom()
        compose.awaitUi("editor", 20_000) { has("完成") || run { tapNear(hasContentDescription("编辑"), "明天去爬山"); AppSession.idle(600); false } }
        compose.onNode(hasSetTextAction() and hasText("明天去爬山"), true).performTextReplacement("明天去看海")
        compose.awaitUi("edited on the server", 20_000) {
            synchronized(state) { question.content == "明天去看海" } ||
                run { if (has("完成")) runCatching { node("完成").performClick() }; AppSession.idle(600); false }
        }
        compose.awaitUi("edited text in the chat", 20_000) { has("明天去看海") && !has("完成") }

        // The reply is regenerated (重试) from the edited text and streamed.
        toBottom()
        compose.awaitUi("retry under the reply") { has("重试") }
        compose.onAllNodes(hasContentDescription("重试"), true).onFirst().performClick()
        compose.awaitUi("reply for the edited text", 20_000) { has("换个说法：你说「明天去看海」") }
    }

    @Test
    fun aSendRefusedForShortShellsIsRetriedAndThenDeliveredAndAnswered() {
        val (uid, sid) = openChat("13900000022")
        // The user has spent every shell: the server refuses the send (1200) and the app shows the charge sheet.
        synchronized(state) { state.users.getValue(uid).apply { freeBalance = 0; paidBalance = 0 } }
        send("你在吗")
        compose.awaitUi("refused, charge sheet", 20_000) { has("获取贝壳") && synchronized(state) { state.messagesOf(sid).none { it.direct == 0 } } }
        // The user buys shells (the test's own call), closes the sheet, and the bubble keeps its warning.
        synchronized(state) { state.credit(state.users.getValue(uid), 10, 1, "购买贝壳", null, 5) }
        compose.awaitUi("sheet closed", 20_000) {
            !has("获取贝壳") || run { runCatching { tapNear(hasContentDescription("关闭"), "获取贝壳") }; AppSession.idle(600); false }
        }
        val warning = SemanticsMatcher("warning icon") {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") && SemanticsActions.OnClick in it.config
        }
        compose.awaitUi("failed bubble with its warning") { compose.onAllNodes(warning, true).fetchSemanticsNodes().isNotEmpty() }

        // Tapping the warning asks to resend; 重新发送 delivers it and the reply streams.
        compose.awaitUi("resend sheet") { has("重新发送") || run { tapNear(warning, "你在吗"); AppSession.idle(600); false } }
        compose.awaitUi("delivered and answered", 20_000) {
            if (has("重新发送")) runCatching { node("重新发送").performClick() }
            synchronized(state) { state.messagesOf(sid).any { it.direct == 0 && it.content == "你在吗" } } && has("你说「你在吗」")
        }
        compose.awaitUi("no warning left") { compose.onAllNodes(warning, true).fetchSemanticsNodes().isEmpty() }
    }
}
