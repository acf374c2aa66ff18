package com.galnevex.dalravex.ui.main.mine

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.start.tapOnScreen
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiState

/** J15: the Mine tab shows the logged-in user's profile; the invite sheet copies the user's invite code; own characters; settings open from it. */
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
}
