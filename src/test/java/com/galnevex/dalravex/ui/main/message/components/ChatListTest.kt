/*
 * Renders ChatList on its own with three fixed messages and checks which of them offers 重试 and
 * which intent a tap sends. A RuleChain registers ComponentActivity with Robolectric's package
 * manager before createComposeRule starts, because that rule launches that activity. Intents sent
 * by the list are collected into a list, so the assertion compares the exact intent.
 */
package com.galnevex.dalravex.ui.main.message.components

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ChatListTest {

    /**
     * This rule is not annotated itself. It runs only inside the chain below, after the activity
     * has been registered.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * Content is "m" plus msgId, and sendTime equals msgId, so the messages order by msgId.
     */
    private fun msg(localId: Long, msgId: Long, direct: Int, requestId: Long = 0, relationId: Long? = null) = ChatMessage(
        requestId = requestId, msgId = msgId, localMsgId = localId, userId = 1, sessionId = "s1",
        content = "m$msgId", sendTime = msgId, msgType = 1, direct = direct, relationId = relationId
    )

    /**
     * Messages 11 and 13 have direct 1 and 12 has direct 0. Message 13 carries requestId and
     * relationId 12, which tie it to 12, and it is the later of the two direct 1 messages.
     */
    private val messages = listOf(
        msg(1, 11, direct = 1),
        msg(2, 12, direct = 0),
        msg(3, 13, direct = 1, requestId = 12, relationId = 12),
    )

    @Test
    fun onlyTheLatestAiReplyCanBeRegenerated() {
        val sent = mutableListOf<ChatIntent>()
        compose.setContent {
            // The third argument collects every intent the list sends. The remaining arguments are
            // left empty or zero.
            ChatList(ChatState(chatMessages = messages), rememberLazyListState(), { sent += it }, MutableInteractionSource(), {}, 0)
        }
        compose.onAllNodesWithContentDescription("重试").assertCountEquals(1)
        compose.onNodeWithContentDescription("重试").performClick()
        // Only message 13 gets the button, and its intent carries requestId 12, msgId 13 and
        // relationId 12.
        assertEquals(listOf(ChatIntent.RefreshAiMessage(requestId = 12, msgId = 13, relationId = 12)), sent)
    }

    @Test
    fun noRegenerateWhileAReplyIsInProgress() {
        compose.setContent {
            // The same messages with the input disabled must offer no 重试 at all.
            ChatList(ChatState(chatMessages = messages, chatInputDisabled = true), rememberLazyListState(), {}, MutableInteractionSource(), {}, 0)
        }
        compose.onAllNodesWithContentDescription("重试").assertCountEquals(0)
    }
}
