/*
 * Drives the memory screens through Compose semantics, with the server's memory data seeded in
 * StandIns.api.state under its lock before launch, then changed or checked there while the UI
 * runs. The helpers wrap lookups and retried taps, because a tap that lands inside the app's click
 * debounce is dropped; each retry idles 600 ms before checking again. The first test opens the
 * memory list by deep link and runs mark, edit, delete, merge and detail in order, each step
 * depending on the state the last one left. The second test reaches the list from a chat and
 * checks the unread dot and the stored unread count. After each test, the pub/sub SDK is logged
 * out.
 */
package com.galnevex.dalravex.ui.memory

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.ui.main.message.viewmodel.ChatViewModel
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A session's memories: mark one important, edit it (over-long text refused), delete one, merge a day, open a merged
 * day's detail; from the chat: a merged day shows the merged memory at once, and reading the memories clears the chat's dot.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class MemoryJobTest {
    /**
     * An empty rule launches nothing, so each test starts the activity itself through
     * AppSession.launchMain and then queries whatever Compose content that activity shows.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Reads StandIns.api.state again on every access instead of caching it. Every read and write
     * in this class locks on this object.
     */
    private val state get() = StandIns.api.state
    /**
     * Searches the unmerged tree, so text inside a merged clickable card still counts; it is true
     * as soon as at least one node carries exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * single throws when no memory or more than one memory has the id, so a record that went
     * missing fails the test instead of yielding null.
     */
    private fun memory(id: Long) = synchronized(state) { state.memories.single { it.id == id } }

    /** Opens the "菜单" of the card showing [content]: the menu icon comes before the card's text in the tree. */
    private fun openMenuOf(content: String, item: String) {
        // The list is lazy, so the card's nodes exist only after the single scrollable container
        // has been scrolled to them.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(content))
        // Menu icons and the card text are collected together in tree order, which lets the icon
        // just before the text be picked out.
        val nodes = compose.onAllNodes(hasContentDescription("菜单") or hasText(content), useUnmergedTree = true).fetchSemanticsNodes()
        val at = nodes.indexOfFirst { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == content } == true }
        // Example: for nodes [菜单, text A, 菜单, content], at is 3 and subList(0, 3).last() is the
        // second 菜单. If content comes first or is absent, this line throws.
        val menuId = nodes.subList(0, at).last().id
        // a tap inside the app's click debounce is dropped: tap again until the menu shows [item]
        AppSession.awaitUntil("menu $item") {
            // The icon is matched by the semantics id captured above, because every card's icon
            // shares the same description. Each try clicks it, idles 600 ms and checks again.
            shown(item) || run { compose.onNode(SemanticsMatcher("id $menuId") { it.id == menuId }, useUnmergedTree = true).performClick(); AppSession.idle(600); shown(item) }
        }
    }

    /** Taps [label] until [expect] shows. */
    private fun tapUntil(label: String, expect: String) = AppSession.awaitUntil(expect) {
        // Clicks the node whose whole text is label, then idles 600 ms, repeating until expect
        // appears.
        shown(expect) || run { compose.onNodeWithText(label, useUnmergedTree = true).performClick(); AppSession.idle(600); shown(expect) }
    }

    /** The pub/sub SDK is one per process: the next test's app logs in again. */
    @After
    fun logOutPubSub() = (AppSession.graph.pubSubManagerProvider.get() as PubSubManager).logout()

    /** Taps what [tap] finds (while it is there) until [done] holds: a tap inside the app's click debounce is dropped. */
    private fun tapUntil(what: String, tap: () -> Unit, done: () -> Boolean) =
        compose.awaitUi(what, 20_000) { done() || run { runCatching(tap); AppSession.idle(600); false } }

    /**
     * Taps 合并优化 and confirms. The app asks only the first time: its stored flag outlives one test here (the app's
     * DataStore is one per JVM), so the merge may also run at the tap.
     */
    private fun mergeDay() {
        // Scrolls the list until the merge button is composed, since it may sit below the cards.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("合并优化"))
        tapUntil("merge", { compose.onNodeWithText("合并优化", useUnmergedTree = true).performClick() }) {
            // Either outcome ends the taps: the confirm dialog on the first merge in this JVM, or
            // the success toast when the stored flag skips the dialog.
            shown("确认要进行优化吗？") || ShadowToast.getTextOfLatestToast() == "合并成功"
        }
        // Confirms only when the dialog actually appeared. Otherwise the merge has already run.
        if (shown("确认要进行优化吗？")) compose.onNodeWithText("确认", useUnmergedTree = true).performClick()
    }

    /**
     * One walk through the memory list in which each step relies on what the previous step left.
     * ids[1] is marked, ids[2] edited, ids[0] deleted, then the rest of today is merged.
     */
    @Test
    fun markEditDeleteAndDetail() {
        val user = AppSession.logIn()
        // Gives today at 10:00 local time, with seconds and milliseconds left as they are.
        // Subtracting 86_400_000 ms gives yesterday at the same time.
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.timeInMillis
        val (sid, ids, merged) = synchronized(state) {
            // Creates a session with character 20001 and keeps the session, the pair's first
            // value.
            val s = state.createSession(state.users.getValue(user.userId), 20001L, 0, false).first
            // Each seeded memory gets the same time for both of its timestamps. It is stored
            // through addMemory, and its new id is returned.
            fun add(text: String, at: Long) = ApiState.Memory(state.nextId(), user.userId, 20001L, s.sessionId, text, at, at).also(state::addMemory).id
            add("你提到：灯塔的故事", day - 86_400_000); add("你提到：雾里的船", day - 86_400_000 + 60_000)
            // Merges yesterday's two memories by yesterday's yyyy-MM-dd date. The !! makes the
            // test fail at once if the merge returns null. The merged content is checked later in
            // the detail.
            val merged = state.mergeMemories(s.sessionId, SimpleDateFormat("yyyy-MM-dd").format(Date(day - 86_400_000)))!!
            // Today's three memories land at 10:00, 10:01 and 10:02. ids keeps that order: ids[0]
            // 喜欢看海, ids[1] 养了一只猫, ids[2] 周末去爬山.
            Triple(s.sessionId, listOf("你提到：喜欢看海", "你提到：养了一只猫", "你提到：周末去爬山").mapIndexed { n, t -> add(t, day + n * 60_000L) }, merged)
        }
        // The deep link opens the memory list straight on the seeded session.
        AppSession.launchMain("xting://open/memoryManage?sessionId=$sid").use { scenario ->
            var route: () -> String? = { null }
            // The lambda reads the nav controller only when it is called, so each wait sees the
            // current route.
            scenario.onActivity { a -> route = { a.navController.currentDestination?.route } }
            AppSession.awaitUntil("memory list") { shown("你提到：喜欢看海") }

            // 标记重要记忆
            openMenuOf("你提到：养了一只猫", "标记重要记忆")
            compose.onNodeWithText("标记重要记忆", useUnmergedTree = true).performClick()
            // Waits for both the server flag on ids[1] and the label that counts important
            // memories.
            AppSession.awaitUntil("marked important") { memory(ids[1]).isImportant && shown("重要记忆（1/3）") }

            // 编辑：超过 300 字被拒绝，之后保存新内容
            openMenuOf("你提到：周末去爬山", "编辑")
            compose.onNodeWithText("编辑", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("edit page") { route()?.startsWith("memoryEdit") == true && shown("你提到：周末去爬山") }
            // 301 characters is one over the 300-character limit. The toast must refuse the text,
            // and the field must keep the old content.
            compose.onNode(hasSetTextAction()).performTextReplacement("长".repeat(301))
            compose.waitForIdle()
            assertEquals("输入内容不能超过300字哦", ShadowToast.getTextOfLatestToast())
            assertTrue(shown("你提到：周末去爬山"))
            compose.onNode(hasSetTextAction()).performTextReplacement("你提到：周末去爬山看日出")
            compose.onNodeWithText("保存", useUnmergedTree = true).performClick()
            // Saving must both return to the list route and change the server record of ids[2].
            AppSession.awaitUntil("saved") { route()?.startsWith("memoryManage") == true && memory(ids[2]).content == "你提到：周末去爬山看日出" }
            AppSession.awaitUntil("edited text in list") { shown("你提到：周末去爬山看日出") }

            // 删除
            openMenuOf("你提到：喜欢看海", "删除")
            // Taps 删除 until the confirm dialog appears.
            tapUntil("删除", "确认")
            compose.onNodeWithText("确认", useUnmergedTree = true).performClick()
            // The record is still found by id, with its deleted flag set, while its card has left
            // the list.
            AppSession.awaitUntil("deleted") { memory(ids[0]).deleted && !shown("你提到：喜欢看海") }

            // 合并优化当天的记忆（首次先确认）
            mergeDay()
            AppSession.awaitUntil("merged") { ShadowToast.getTextOfLatestToast() == "合并成功" }
            // Exactly one optimized memory is dated at or after today 10:00.
            synchronized(state) { assertEquals(1, state.memoriesOf(sid).count { it.isOptimized && it.memoryTime >= day }) }

            // 已优化的一天：打开详情，列出原始记忆
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("已优化"))
            compose.onNodeWithText("已优化", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("detail") { route()?.startsWith("memoryDetail") == true && shown("原始记忆") && shown("你提到：雾里的船") }
            assertTrue(shown(merged.content))

            // 从详情去编辑，点返回键 50dp 命中区的外沿（图标 48dp 触控扩展之外）回来：详情重新加载，显示服务端改过的原始记忆
            synchronized(state) { state.memories.single { it.content == "你提到：雾里的船" }.content = "你提到：雾里的帆船" }
            AppSession.awaitUntil("detail menu") {
                // Opens the detail's own menu, retrying past the debounce.
                shown("编辑") || run { compose.onNodeWithContentDescription("菜单", useUnmergedTree = true).performClick(); AppSession.idle(600); shown("编辑") }
            }
            compose.onNodeWithText("编辑", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("edit page from detail") { route()?.startsWith("memoryEdit") == true }
            val back = compose.onNodeWithContentDescription("返回")
            // The tap offset is relative to the node, so the node's left edge in the root is
            // subtracted. The touch then lands 1.5 dp from the root's left edge, halfway down the
            // node.
            val left = back.fetchSemanticsNode().boundsInRoot.left
            back.performTouchInput { click(Offset(1.5.dp.toPx() - left, height / 2f)) }
            AppSession.awaitUntil("detail again") { route()?.startsWith("memoryDetail") == true }
            AppSession.awaitUntil("detail reloaded") { shown("你提到：雾里的帆船") }
        }
    }

    /**
     * Uses the taller screen qualifier. This test reaches the memory list from a chat rather than
     * through a deep link.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun fromTheChatMergedDayShowsAtOnceAndReadingClearsTheNewMemoryDot() {
        // Switches the app to online mode, which this test needs to reach the chat.
        AppSession.online()
        val user = AppSession.logIn("13900000031")
        // Creates a session between this user and character 20001.
        val sid = synchronized(state) { state.createSession(state.users.getValue(user.userId), 20001L, 0, false).first.sessionId }
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.timeInMillis
        AppSession.launchMain().use { scenario ->
            var route: () -> String? = { null }
            scenario.onActivity { a -> route = { a.navController.currentDestination?.route } }
            // 打开会话；历史同步完（输入框可用）时会话频道已订阅
            compose.awaitUi("conversation in the list", 20_000) { compose.onAllNodes(hasText("今晚雾很大", substring = true), true).fetchSemanticsNodes().isNotEmpty() }
            // Taps the first row that contains the text, retrying until the route is the chat.
            tapUntil("chat", { compose.onAllNodes(hasText("今晚雾很大", substring = true), true).onFirst().performClick() }) { route()?.startsWith("chat") == true }
            // The wait allows up to 40 s for a text field to appear, which marks the history sync
            // as done.
            compose.awaitUi("history synced", 40_000) { compose.onAllNodes(hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty() }
            lateinit var chat: ChatViewModel
            // Reads the ViewModel stored in the chat's back stack entry, the same instance the
            // chat screen uses.
            scenario.onActivity { a -> chat = ViewModelProvider(a.navController.currentBackStackEntry!!)[ChatViewModel::class.java] }

            // 新记忆经会话频道推来：聊天页"更多"亮起红点
            synchronized(state) {
                // Adds two new memories, today at 10:00 and 10:01, to the session on the server.
                listOf("你提到：想去看灯会", "你提到：怕黑").forEachIndexed { n, text ->
                    state.addMemory(ApiState.Memory(state.nextId(), user.userId, 20001L, sid, text, day + n * 60_000L, day + n * 60_000L))
                }
            }
            // Reads the stored unread count off the main thread. first() takes its current value.
            fun storedUnread() = AppSession.offMain("unread count") { AppSession.app.dataStoreManager.getInt("memory_unread_count").first() }
            // Both the chat's dot flag and the stored count must show the new memories.
            compose.awaitUi("new-memory dot") { chat.state.value.showMoreUnreadFlag && storedUnread() > 0 }

            // 更多 → 记忆管理：列表载入即标记已读
            tapUntil("more panel", { compose.onNode(hasContentDescription("更多"), true).performClick() }) { shown("记忆管理") }
            // The first node with that text is tapped, and the taps repeat until the memory list
            // route is current.
            tapUntil("memory management", { compose.onAllNodes(hasText("记忆管理"), true).onFirst().performClick() }) { route()?.startsWith("memoryManage") == true }
            compose.awaitUi("the day's memories") { shown("你提到：想去看灯会") && shown("你提到：怕黑") }

            // 合并当天的记忆：合并后的记忆随即取代原记忆，无需重新打开
            mergeDay()
            compose.awaitUi("merged memory in place of its sources") {
                // The merged memory joins the two texts with ；. The two source cards must be gone
                // without reopening the list.
                shown("你提到：想去看灯会；怕黑") && shown("已优化") && !shown("你提到：想去看灯会") && !shown("你提到：怕黑")
            }

            // 回到聊天页：红点已灭
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // The same chat ViewModel must have cleared its dot.
            compose.awaitUi("back in the chat without the dot") { route()?.startsWith("chat") == true && !chat.state.value.showMoreUnreadFlag }
            // Opening the memory list must also have reset the stored count to zero.
            assertEquals(0, storedUnread())
        }
    }
}
