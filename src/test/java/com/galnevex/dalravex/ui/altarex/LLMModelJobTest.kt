/*
 * Creates a chat session with character 20001 for the logged-in user directly in the server state,
 * then opens the model-list route for that session. The test waits for every model name, taps one
 * that differs from the session's current model, and waits for both the success toast and a change
 * of llmId on the server. Server objects are created and read only while holding the state's lock.
 */
package com.galnevex.dalravex.ui.altarex

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The chat model list of a session, and switching the session to another model. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class LLMModelJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun listsModelsAndSwitchesOne() {
        val user = AppSession.logIn()
        val (session, models) = synchronized(StandIns.api.state) {
            // createSession returns a pair whose first element is the session; llms is the
            // server's full model list.
            StandIns.api.state.run { createSession(users.getValue(user.userId), 20001, 0, false).first to llms }
        }
        // first throws unless at least one model differs from the session's current one, so the
        // list needs two or more models.
        val other = models.first { it.id != session.llmId }
        AppSession.launchMain("xting://open/llmModel?sessionId=${session.sessionId}&hasActiveChat=false").use {
            // Passes only once every model's name has a node, not just the first one.
            AppSession.awaitUntil("model list") { models.all { compose.onAllNodesWithText(it.name, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() } }
            compose.onNodeWithText(other.name, useUnmergedTree = true).performClick()
            // session is the server's own object, so its llmId is read under the lock and reflects
            // the switch once the app's request has been handled.
            AppSession.awaitUntil("model switched") { ShadowToast.getTextOfLatestToast() == "模型设置成功" && synchronized(StandIns.api.state) { session.llmId == other.id } }
        }
    }
}
