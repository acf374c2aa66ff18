/*
 * Opens the share dialog of card 20001 and checks the rendered card, the channel labels and the
 * share count. Each channel is then tried in turn and must report its missing app through a toast.
 * Because the dialog closes after a channel is picked, it is reopened from the toolbar icon each
 * time, after idling past the click debounce.
 */
package com.galnevex.dalravex.ui.share

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The share dialog of a character card renders the card; sharing to WeChat, QQ or Xiaohongshu reports the missing app. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w360dp-h800dp")
class ShareJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Exact text match in the unmerged tree.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun shareCardToMissingWeChat() {
        AppSession.logIn()
        AppSession.launchMain("xting://open/roleInfoCard?characterId=20001&showStartChat=true").use {
            AppSession.awaitUntil("card loaded") { shown("山月") }
            // [0] takes the first node with this description; onNode would fail if several exist.
            compose.onAllNodesWithContentDescription("分享")[0].performClick()
            AppSession.awaitUntil("share card") { shown("灯塔守夜人，温柔又有点倔强") && shown("微信好友") }
            // Opening the dialog once must have recorded exactly one share for character 20001.
            assertEquals(1, synchronized(StandIns.api.state) { StandIns.api.state.shares[20001L] })
            // check fails with a message naming the missing text.
            listOf("林雾", "扫描二维码\n下载APP", "朋友圈", "QQ好友", "小红书").forEach { check(shown(it)) { "missing $it" } }

            compose.onNodeWithText("微信好友", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("WeChat reported missing") { ShadowToast.getTextOfLatestToast() == "未安装微信，请先安装微信应用" }
            // The dialog must have closed after the channel was picked.
            check(!shown("微信好友")) { "share dialog still open" }

            // QQ 与小红书未安装：各自的 SDK 报告
            listOf("QQ好友" to "QQ未安装", "小红书" to "未安装小红书App").forEach { (channel, report) ->
                AppSession.idle(500)                                    // 工具栏点击有 500ms 防抖
                compose.onAllNodesWithContentDescription("分享")[0].performClick()
                AppSession.awaitUntil("share card") { shown(channel) }
                compose.onNodeWithText(channel, useUnmergedTree = true).performClick()
                // Each channel must report its own message for the missing app.
                AppSession.awaitUntil("$channel reported missing") { ShadowToast.getTextOfLatestToast() == report }
            }
        }
    }
}
