package com.galnevex.dalravex.ui.main

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.isOnScreen
import com.galnevex.dalravex.ui.main.contract.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** A logged-in user lands on the home shell with its three tabs, switches them, and deep links open their route. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class HomeJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun loggedInUserSeesTheThreeTabs() {
        val user = AppSession.logIn()
        AppSession.launchMain().use { scenario ->
            compose.waitForIdle()
            listOf("消息", "发现", "我的").forEach { compose.onNodeWithText(it, useUnmergedTree = true).assertExists() }
            compose.onNode(messageHeader, useUnmergedTree = true).assertExists()
            // Each tab of the bar brings its own screen: the Discover header, the Mine profile, back to Message.
            compose.onNodeWithText("发现", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("discover screen") { has { compose.onNodeWithContentDescription("周榜").assertExists() } }
            compose.onNodeWithText("我的", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("mine screen") { has { compose.onNodeWithText("UID: ${user.userId}").assertExists() } }
            assertFalse(has { compose.onNodeWithContentDescription("周榜").assertExists() })
            compose.onNodeWithText("消息", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("message screen") { has { compose.onNode(messageHeader, useUnmergedTree = true).assertExists() } }
            assertFalse(has { compose.onNodeWithText("UID: ${user.userId}").assertExists() })

            // The global debug overlay stays off in this build, although the debug switch reads on by default.
            val debugManager = AppSession.graph.debugManagerProvider.get() as DebugManager
            assertTrue(debugManager.isShowGlobalDebugPanel())
            scenario.onActivity { assertFalse(ViewModelProvider(it)[MainViewModel::class.java].state.value.showGlobalDebugPanel) }
        }
    }

    @Test
    fun deepLinkOpensItsRoute() {
        val user = AppSession.logIn()
        AppSession.launchMain("xting://open/search").use { scenario ->
            AppSession.awaitUntil("search route") { route(scenario) == "search" }
            compose.onNodeWithText("搜索").assertExists()
            // Back returns to the home shell under it.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            AppSession.idle()
            assertEquals("home?index={index}", route(scenario))
            // A link sent to the running activity (singleTask: a web page's xting:// link) opens its route too.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("xting://open/roleInfoCard?characterId=20002&showStartChat=true"))
            scenario.onActivity {
                val started = it.intent
                ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, link))
                it.intent = started // ActivityScenario finds its activity by the intent it started it with (close() waits on it)
            }
            AppSession.awaitUntil("role card route") { compose.waitForIdle(); route(scenario)?.startsWith("roleInfoCard") == true }
            // A tab's link from another route opens the home shell on that tab, its page whole on screen.
            scenario.onActivity {
                val started = it.intent
                ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("xting://open/mine"))))
                it.intent = started
            }
            AppSession.awaitUntil("mine tab") { compose.waitForIdle(); route(scenario) == "home?index={index}" }
            compose.awaitUi("mine page settled", 5_000) { has { compose.onNodeWithText("UID: ${user.userId}").assertExists() } && compose.onNodeWithText("UID: ${user.userId}").fetchSemanticsNode().isOnScreen() }
        }
    }

    /** The Message screen's title image (the tab bar's own icon sits inside its clickable item). */
    private val messageHeader = hasContentDescription("消息") and !hasAnyAncestor(hasClickAction())

    private fun route(scenario: androidx.test.core.app.ActivityScenario<com.galnevex.dalravex.activity.MainActivity>): String? {
        var route: String? = null
        scenario.onActivity { route = it.getCurrentPage() }
        return route
    }

    private fun has(check: () -> Unit) = runCatching(check).isSuccess
}
