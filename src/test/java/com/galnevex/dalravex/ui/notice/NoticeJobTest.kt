package com.galnevex.dalravex.ui.notice

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.awaitUi
import com.galnevex.dalravex.start.StandIns
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The system notices, paged from the stand-in, and a notice's link. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class, qualifiers = "w411dp-h891dp")
class NoticeJobTest {
    @get:Rule val compose = createEmptyComposeRule()


    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun noticesArePagedAndALinkOpens() {
        AppSession.online()
        val user = AppSession.logIn("13900000011")
        // The backend publishes 25 notices after the two of the seed: more than one page of 20.
        val state = StandIns.api.state
        synchronized(state) {
            val s = state.noticeSession(state.users.getValue(user.userId))
            repeat(25) { i -> state.addNotice(s, JsonObject().apply { addProperty("title", "通知$i"); addProperty("content", "第${i}条通知") }) }
        }
        AppSession.launchMain().use { scenario ->
            compose.awaitUi("system notice row") { shown("系统消息") }
            compose.onAllNodes(hasText("系统消息"), true).onFirst().performClick()
            compose.awaitUi("notice page with the newest notice") { shown("系统通知") && shown("第24条通知") }
            // The stand-in's second page holds the seed's welcome notice. Room's paging source drops a
            // table change that lands during its own first load, so when the second page is stored
            // while the list loads, the user sees it only after reopening the notices.
            var swipes = 0
            compose.awaitUi("older page", 45_000) {
                if (shown("系统通知")) {
                    runCatching { compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("条通知", substring = true)), true).performTouchInput { swipeUp() } }
                    if (++swipes % 10 == 0) scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                } else runCatching { compose.onAllNodes(hasText("系统消息"), true).onFirst().performClick() }
                shown("欢迎来到测试环境")
            }
            compose.onAllNodes(hasText("查看用户协议"), true).onFirst().performClick()
            AppSession.idle(500)
            var started: android.content.Intent? = null
            scenario.onActivity { started = shadowOf(it).nextStartedActivity }
            assertTrue("web page for the link: $started", started?.getStringExtra("extra_url")?.endsWith("/h5/agreement") == true)
        }
    }
}
