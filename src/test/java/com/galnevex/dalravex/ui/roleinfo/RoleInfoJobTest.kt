/*
 * Tests the character card screen by launching the main activity under Robolectric and reading the
 * Compose semantics tree. The first test walks from the discover feed to a card, then to the
 * feedback link, the author page and its visitor menu, back to the card, and finally into chat.
 * Along the way it reads the current navigation route through a closure captured in onActivity. It
 * checks the created session against StandIns.api.state, read under that object's lock. The second
 * test inserts a character owned by the logged-in user, deep-links to its card, and removes that
 * character in finally whether or not the test passes.
 */
package com.galnevex.dalravex.ui.roleinfo

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.start.isOnScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.ApiState

/** A character card opened from discover; start chat, author page (a visitor may share the author's characters), feedback page. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class RoleInfoJobTest {
    /**
     * An empty compose rule starts no activity of its own: each test launches one through
     * AppSession.launchMain, and the rule only finds that activity's composition.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun cardFromDiscoverStartsChatAndOpensAuthorAndFeedback() {
        AppSession.online()
        val user = AppSession.logIn()
        AppSession.launchMain().use { scenario ->
            var route: () -> String? = { null }
            // The closure reads the activity's navController on every call, so each later route()
            // sees the current destination rather than a snapshot; before onActivity runs it
            // returns null.
            scenario.onActivity { a -> route = { a.navController.currentDestination?.route } }
            compose.onNodeWithText("发现", useUnmergedTree = true).performClick()
            val card = "林雾 | 灯塔守夜人，温柔又有点倔强"
            // runCatching turns the assertExists failure into false, so awaitUntil keeps polling
            // instead of failing at the first miss.
            AppSession.awaitUntil("discover feed") { runCatching { compose.onNodeWithText(card, useUnmergedTree = true).assertExists() }.isSuccess }
            compose.onNodeWithText(card, useUnmergedTree = true).performClick()
            // This text is later clicked to open the author page, so the card counts as loaded
            // once it exists.
            AppSession.awaitUntil("card loaded") { runCatching { compose.onNodeWithText("山月", useUnmergedTree = true).assertExists() }.isSuccess }
            // The !! fails the test with a NullPointerException if the controller has no current
            // destination.
            assertTrue(route()!!.startsWith("roleInfoCard"))
            // onFirst tolerates the text appearing in several nodes, where a single-node query
            // would fail on more than one match.
            listOf("林雾", "在海边灯塔值夜的守塔人，记得每一艘经过的船。").forEach { compose.onAllNodesWithText(it, useUnmergedTree = true).onFirst().assertExists() }
            // 角色简介 and 开场白 (the character's opening message), and the recommended model
            listOf("角色简介", "开场白", "今晚雾很大，你也是来看灯的吗？", "推荐模型：轻语").forEach { compose.onNodeWithText(it, useUnmergedTree = true).assertExists() }
            // scrolled to its end, the card's last line sits above the 开始聊天 button's word (its lower half)
            repeat(3) { compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("推荐模型：轻语"))).performTouchInput { swipeUp(startY = centerY, endY = top) } }
            // Lets the three swipes finish scrolling before any bounds are read.
            compose.waitForIdle()
            val modelLine = compose.onNodeWithText("推荐模型：轻语", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
            // Takes the last node with a click action, which the test treats as the start-chat
            // button, as it does again before starting chat.
            val button = compose.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.fetchSemanticsNode().boundsInRoot
            // Example: with the model line's bottom at 700 and the button spanning 680 to 760,
            // center.y is 720 and 700 <= 720 passes.
            assertTrue("$modelLine under $button", modelLine.bottom <= button.center.y)

            // 反馈：第二个工具栏图标打开网页
            compose.onNodeWithContentDescription("修改").performClick()
            // nextStartedActivity removes and returns the most recent intent started on the
            // application, so this reads the web page the icon opened.
            val web = shadowOf(AppSession.app).nextStartedActivity
            assertTrue(web.getStringExtra("extra_url")!!.contains("feedback"))

            // 作者主页
            compose.onNodeWithText("山月", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("author page") { route()?.startsWith("mineStandalone") == true }
            // The author page's authorUid argument must be the card author's id.
            scenario.onActivity { assertEquals("10001", it.navController.currentBackStackEntry?.arguments?.getString("authorUid")) }
            // 访客：作者的公开角色，长按菜单可分享
            val intro = "古风书生，代写家书"
            AppSession.awaitUntil("author's characters") { compose.onAllNodesWithText(intro, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            // Requiring OnLongClick picks the node that can take the long press, not just any node
            // showing the intro text.
            compose.onNode(hasText(intro) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).performSemanticsAction(SemanticsActions.OnLongClick)
            // Both menu entries are looked up in the merged tree; a visitor's menu must offer
            // both.
            AppSession.awaitUntil("visitor menu") { listOf("分享", "举报").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
            // Pops the back stack directly on the controller instead of sending a back press.
            scenario.onActivity { it.navController.popBackStack() }
            AppSession.awaitUntil("back on card") { route()?.startsWith("roleInfoCard") == true }

            // 开始聊天：底部按钮是最后一个可点击节点
            val startChat = compose.onAllNodes(hasClickAction())
            startChat[startChat.fetchSemanticsNodes().size - 1].performClick()
            AppSession.awaitUntil("chat route") { route()?.startsWith("chat") == true }
            // single throws on zero or several matches, so this also checks that exactly one
            // session exists for this user and character 20001.
            val session = synchronized(StandIns.api.state) {
                StandIns.api.state.sessions.values.single { it.userId == user.userId && it.characterId == 20001L }
            }
            var sessionArg: String? = null
            scenario.onActivity { sessionArg = it.navController.currentBackStackEntry?.arguments?.getString("sessionId") }
            // The chat route's sessionId argument must be the id of that session.
            assertEquals(session.sessionId, sessionArg)
        }
    }

    /** On one's own character card the author leads to one's own Mine tab. */
    @Test
    fun ownCardAuthorOpensMineTab() {
        AppSession.online()
        val user = AppSession.logIn()
        val own = synchronized(StandIns.api.state) {
            // nextId gives the new character an id that does not clash with existing ones; the
            // record is owned by the logged-in user.
            ApiState.Character(StandIns.api.state.nextId(), user.userId, "小满", 0, "", "", "", "自己的小满", emptyList(), "", "", "", 1, 0, 3, System.currentTimeMillis())
                .also { StandIns.api.state.characters[it.characterId] = it }
        }
        // The deep link opens the card directly, with showStartChat set to true.
        try { AppSession.launchMain("xting://open/roleInfoCard?characterId=${own.characterId}&showStartChat=true").use { scenario ->
            var route: () -> String? = { null }
            scenario.onActivity { a -> route = { a.navController.currentDestination?.route } }
            // On one's own card the author is shown as the user's nickname, so the wait needs both
            // the route and that text.
            AppSession.awaitUntil("own card") { route()?.startsWith("roleInfoCard") == true && compose.onAllNodesWithText(user.nickname!!, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(user.nickname!!, useUnmergedTree = true).onFirst().performClick()
            AppSession.awaitUntil("mine tab") {
                // isOnScreen requires the UID to be visible, not just composed, so the Mine tab
                // has to be the one actually showing.
                route()?.startsWith("home") == true &&
                    compose.onAllNodesWithText("UID: ${user.userId}", useUnmergedTree = true).fetchSemanticsNodes().any { it.isOnScreen() }
            }
        } } finally { synchronized(StandIns.api.state) { StandIns.api.state.characters.remove(own.characterId) } }
    }

}
