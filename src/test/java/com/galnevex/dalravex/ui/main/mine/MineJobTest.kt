package com.galnevex.dalravex.ui.main.mine

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.start.tapOnScreen
import com.galnevex.dalravex.start.awaitUi
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiState

/** The Mine tab shows the logged-in user's profile; the invite sheet copies the user's invite code; own characters; settings open from it; an author pins and shares own characters. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w360dp-h780dp")
class MineJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun mineShowsProfileInviteSheetCopiesTheCodeAndSettingsOpen() {
        val user = AppSession.logIn()
        // The invite entry is switched on by the remote config ("common"/"is_open_invite"), which the app's start fetches.
        AppSession.awaitUntil("config") { ConfigureCenter.getInstance().getBool("common", "is_open_invite", false) }
        val code = synchronized(StandIns.api.state) { StandIns.api.state.users.getValue(user.userId).inviteCode }
        // One own character, under review (status 1), for this test only
        val reviewing = synchronized(StandIns.api.state) {
            ApiState.Character(StandIns.api.state.nextId(), user.userId, "小满", 0, "", "", "", "审核中的小满", emptyList(), "", "", "", 1, 0, 1, System.currentTimeMillis())
                .also { StandIns.api.state.characters[it.characterId] = it }
        }
        try { AppSession.launchMain().use { scenario ->
            var route: () -> String? = { null }
            scenario.onActivity { a -> route = { a.navController.currentDestination?.route } }
            // Real taps where a finger would give them: the page's buttons must lie on screen.
            compose.onNodeWithText("我的", useUnmergedTree = true).tapOnScreen()
            AppSession.awaitUntil("profile") { shown(user.nickname!!) }
            AppSession.idle(600) // taps closer than 500 ms to the last one (the tab) are dropped by ClickAction
            compose.onNodeWithContentDescription("添加好友").tapOnScreen()
            AppSession.awaitUntil("invite sheet") { shown("邀请码 $code") }
            AppSession.idle(600)
            compose.onNodeWithText("立即复制").tapOnScreen()
            AppSession.idle()
            val clip = (AppSession.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals(code, clip.getItemAt(0).text.toString())
            compose.onNodeWithContentDescription("关闭").tapOnScreen()
            AppSession.awaitUntil("sheet closed") { !shown("邀请码 $code") }
            AppSession.idle(600)
            // A long press on one's own character under review says so
            compose.onNodeWithText(reviewing.briefIntro, useUnmergedTree = true).tapOnScreen(long = true)
            AppSession.awaitUntil("review toast") { ShadowToast.getTextOfLatestToast() == "审核中" }
            AppSession.idle(600)
            compose.onNodeWithContentDescription("设置").tapOnScreen()
            AppSession.awaitUntil("settings") { route() == "setting" && shown("隐私政策") }
        } } finally { synchronized(StandIns.api.state) { StandIns.api.state.characters.remove(reviewing.characterId) } }
    }

    /** A character card of the Mine grid, found by its description; a long press opens its action sheet. */
    private fun longPressCard(intro: String) =
        compose.onNode(hasText(intro) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).performSemanticsAction(SemanticsActions.OnLongClick)

    @Test
    fun seedAuthorPinsAndSharesOwnCharacters() {
        val author = AppSession.logIn("13800000001")
        val state = StandIns.api.state
        assertEquals(10001L, author.userId)
        AppSession.launchMain().use {
            compose.onNodeWithText("我的", useUnmergedTree = true).performClick()
            // The cards sit below the profile header: scroll the page's list to them once they are loaded.
            val page = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            compose.awaitUi("own characters") { runCatching { page.performScrollToNode(hasText("古风书生，代写家书")) }.isSuccess }
            check(shown("灯塔守夜人，温柔又有点倔强"))
            longPressCard("灯塔守夜人，温柔又有点倔强")
            compose.awaitUi("action sheet") { shown("置顶") }
            compose.onNodeWithText("置顶").performSemanticsAction(SemanticsActions.OnClick)
            AppSession.awaitUntil("pinned on the server") { synchronized(state) { state.users.getValue(10001).pinned == listOf(20001L) } }
            compose.awaitUi("pin mark") { compose.onAllNodesWithContentDescription("置顶", useUnmergedTree = true).fetchSemanticsNodes().size == 1 }

            // 取消 lies over the tab bar: a real tap on it closes the sheet
            longPressCard("古风书生，代写家书")
            compose.awaitUi("action sheet") { shown("取消") }
            compose.onNodeWithText("取消").tapOnScreen()
            compose.awaitUi("sheet closed") { !shown("取消") }
            AppSession.idle(600)
            longPressCard("古风书生，代写家书")
            compose.awaitUi("action sheet") { shown("分享") }
            compose.onNodeWithText("分享").tapOnScreen()
            compose.awaitUi("share dialog") { shown("微信好友") }
            assertEquals(1, synchronized(state) { state.shares[20002L] })
            // The share dialog is drawn over the page: a real tap on it reaches the dialog, not the cards below.
            compose.onNodeWithText("微信好友", useUnmergedTree = true).tapOnScreen()
            AppSession.awaitUntil("WeChat reported missing") { ShadowToast.getTextOfLatestToast() == "未安装微信，请先安装微信应用" }
        }
    }
}
