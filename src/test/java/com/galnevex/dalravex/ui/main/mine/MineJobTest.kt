package com.galnevex.dalravex.ui.main.mine

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J15: the Mine tab shows the logged-in user's profile; the invite sheet copies the user's invite code. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class MineJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun mineShowsProfileAndInviteSheetCopiesTheCode() {
        val user = AppSession.logIn()
        // The invite entry is switched on by the remote config ("common"/"is_open_invite"), which the app's start fetches.
        AppSession.awaitUntil("config") { ConfigureCenter.getInstance().getBool("common", "is_open_invite", false) }
        val code = synchronized(StandIns.api.state) { StandIns.api.state.users.getValue(user.userId).inviteCode }
        AppSession.launchMain().use {
            compose.onNodeWithText("我的", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("profile") { compose.onAllNodesWithText(user.nickname!!, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            AppSession.idle(600) // taps closer than 500 ms to the last one (the tab) are dropped by ClickAction
            // The pager's page sits outside Robolectric's window after the swipe: the tap goes to the button's click action.
            compose.onNodeWithContentDescription("添加好友").performSemanticsAction(SemanticsActions.OnClick)
            AppSession.awaitUntil("invite sheet") { compose.onAllNodesWithText("邀请码 $code", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            AppSession.idle(600)
            compose.onNodeWithText("立即复制").performSemanticsAction(SemanticsActions.OnClick)
            AppSession.idle()
            val clip = (AppSession.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals(code, clip.getItemAt(0).text.toString())
        }
    }
}
