/*
 * Tests that logout and account deletion from the settings screen lead to the login page. Both
 * tests open settings by deep link and click rows once they appear, scrolling if asked. They then
 * take the next started activity as the login intent and check the local login flag and the
 * server-side state. The debounce timestamp is reset before each test so the first tap is not
 * dropped.
 */
package com.galnevex.dalravex.ui.setting

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.activity.LoginActivity
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.utils.ClickAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import userdata.UserLocalDataSource

/** From the settings screen, logout and account deletion return to the login page. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class AccountJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The debounce of ClickAction keeps its last click in a static; the clock starts again in each test. */
    @Before fun resetClickDebounce() =
        ClickAction::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, -ClickAction.CLICK_INTERVAL_MS) }

    /**
     * The cast gives access to loggedInFlow, which the assertions read.
     */
    private val local get() = AppSession.graph.userLocalDataSourceProvider.get() as UserLocalDataSource

    private fun clickWhenShown(text: String, inList: Boolean = false) {
        // getOrDefault(false) treats a failed query as not shown yet, so polling continues.
        AppSession.awaitUntil(text) { runCatching { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }
        // Setting rows can sit below the fold, so list items are scrolled into view first.
        compose.onNodeWithText(text).apply { if (inList) performScrollTo() }.performClick()
    }

    private fun awaitLoginPage(): Intent {
        var next: Intent? = null
        // nextStartedActivity consumes the intent; the first non-null one is kept and ends the
        // wait.
        AppSession.awaitUntil("login page") { shadowOf(AppSession.app).nextStartedActivity?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        // The login intent must carry from_logout set to true.
        assertTrue(next!!.getBooleanExtra("from_logout", false))
        return next!!
    }

    @Test
    fun logoutReturnsToLogin() {
        // A distinct phone number per test keeps the two accounts apart.
        val user = AppSession.logIn("13900003333")
        AppSession.launchMain("xting://open/setting").use {
            clickWhenShown("退出登录", inList = true)
            awaitLoginPage()
            assertFalse(local.loggedInFlow.value)
            // Tokens are pairs whose first element is the user id; after logout none may remain
            // for this user.
            synchronized(StandIns.api.state) { assertTrue(StandIns.api.state.tokens.values.none { it.first == user.userId }) }
        }
    }

    @Test
    fun deleteAccountDropsItAndReturnsToLogin() {
        val user = AppSession.logIn("13900004444")
        AppSession.launchMain("xting://open/setting").use {
            clickWhenShown("注销账号", inList = true)
            clickWhenShown("确认注销")
            awaitLoginPage()
            assertFalse(local.loggedInFlow.value)
            // getValue throws if the user is gone, so the account must stay present but flagged
            // cancelled.
            synchronized(StandIns.api.state) { assertTrue(StandIns.api.state.users.getValue(user.userId).cancelled) }
        }
    }
}
