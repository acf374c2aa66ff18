/*
 * Tests the settings screen's lazily composed list. It scrolls each expected row into existence
 * and opens the privacy link. It then checks that the log upload wraps a send intent in a chooser.
 * The helpers await, click and reveal pair each wait or tap with a fixed idle or a scroll.
 */
package com.galnevex.dalravex.ui.setting

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings screen (`xting://open/setting`). */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class SettingJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Counts unmerged-tree nodes with exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = AppSession.awaitUntil(text) { shown(text) }.also { AppSession.idle(800) } // screen transitions settle
    /**
     * reveal scrolls and asserts the row exists before the click; the 300 ms idle lets the tap's
     * effects run.
     */
    private fun click(text: String) = reveal(text).performClick().also { AppSession.idle(300) }
    /** The list is lazy: rows below the fold are composed once scrolled to. */
    private fun reveal(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        .let { compose.onNodeWithText(text, useUnmergedTree = true).assertExists() }

    /** The settings list (youth mode, the server's links, logs, about, account); a link opens the web page. */
    @Test
    fun settingsShowItemsAndOpenLinks() {
        AppSession.logIn()
        AppSession.launchMain("xting://open/setting").use {
            await("隐私政策")
            // reveal asserts existence, so every listed row must be present somewhere in the list.
            listOf("青少年模式", "未开启", "用户协议", "个人信息收集清单", "上传日志", "关于我们", "注销账号", "退出登录").forEach { reveal(it) }
            click("隐私政策")
            val web = shadowOf(AppSession.app).nextStartedActivity
            // orEmpty turns a missing extra into a failed endsWith rather than a
            // NullPointerException.
            assertTrue(web.getStringExtra("extra_url").orEmpty().endsWith("/h5/privacy"))
            click("上传日志")
            // peekNextStartedActivity does not consume the intent, so the next line can still take
            // it.
            AppSession.awaitUntil("log share") { shadowOf(AppSession.app).peekNextStartedActivity() != null }
            val chooser = shadowOf(AppSession.app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the send intent under EXTRA_INTENT.
            assertEquals(Intent.ACTION_SEND, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        }
    }
}
