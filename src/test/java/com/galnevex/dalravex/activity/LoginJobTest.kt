/*
 * Drives LoginActivity's Compose screens against the server state in StandIns.api.state. The tests
 * cover a remembered login, a refused code, crediting an inviter, and refreshing a day-old token.
 * startAndAskCode resets the stored flags and login, launches the activity and walks it to the
 * code step. The tests then read the issued code from the server state under its lock and type it
 * in. Login success shows up as the intent Robolectric records for the next started activity,
 * which awaitStarted polls for.
 */
package com.galnevex.dalravex.activity

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.utils.ClickAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import userdata.UserLocalDataSource

/** A new user logs in with phone + SMS code from the app's start (optionally with an inviter's code), and stays logged in after a restart. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class LoginJobTest {
    /**
     * Launches nothing itself: each test starts its activity through ActivityScenario or
     * AppSession, and the rule is only used to find and drive Compose nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** The debounce of ClickAction keeps its last click in a static; the clock starts again in each test. */
    @Before fun resetClickDebounce() =
        ClickAction::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, -ClickAction.CLICK_INTERVAL_MS) }

    /**
     * runCatching turns any exception from the lookup into false, so a poll made before the screen
     * is up just counts as "not shown yet".
     */
    private fun shown(text: String) =
        runCatching { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    /**
     * The app's start after the first launch (privacy agreed, splash played); walks the login screen up to the code step for [phone],
     * running [onFirstScreen] on the first screen before 手机号登录 is tapped.
     */
    private fun startAndAskCode(phone: String, onFirstScreen: () -> Unit = {}): ActivityScenario<LoginActivity> {
        StandIns.start()
        // 首次启动之后的状态：已同意协议，闪屏已播放过；无人登录（DataStore 在同一 JVM 的各测试间共用）
        AppSession.offMain("privacy agreed") {
            AppSession.app.dataStoreManager.putBoolean("privacy_agreed", true)
            AppSession.app.dataStoreManager.putBoolean("splash_animation_played", true)
            (AppSession.graph.userLocalDataSourceProvider.get() as UserLocalDataSource).clearLoginState()
        }
        val scenario = ActivityScenario.launch(LoginActivity::class.java)
        AppSession.awaitUntil("login screen") { shown("手机号登录") }
        // 320x470dp 的屏幕上按钮在首屏之下：先滚动
        compose.onNodeWithContentDescription("未选中").performScrollTo().performClick()
        // Runs after the box is tapped and before the first screen is left, which is where the
        // invite test types its code.
        onFirstScreen()
        compose.onNodeWithText("手机号登录").performScrollTo().performClick()
        AppSession.awaitUntil("phone step") { shown("输入手机号") }
        // The phone step is expected to have exactly one node with a set-text action; onNode fails
        // if there are none or several.
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        AppSession.awaitUntil("code step") { shown("输入验证码") }
        return scenario
    }

    /**
     * Codes are keyed by AppSession.sentPhone(phone) rather than by the typed digits, and .first
     * of the stored pair is the code; getValue throws if no code was sent for that phone.
     */
    private fun smsCode(phone: String) =
        synchronized(StandIns.api.state) { StandIns.api.state.smsCodes.getValue(AppSession.sentPhone(phone)).first }

    /**
     * nextStartedActivity removes the intent it returns, so the first non-null value is saved in
     * next instead of being read a second time.
     */
    private fun awaitStarted(): Intent {
        var next: Intent? = null
        AppSession.awaitUntil("next activity") { shadowOf(AppSession.app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun newUserLogsInWithSmsCodeAndStaysLoggedIn() {
        val phone = "13900001111"
        startAndAskCode(phone).use {
            // Typing the code alone must complete the login; no confirm button is tapped.
            compose.onNode(hasSetTextAction()).performTextInput(smsCode(phone))
            assertEquals(MainActivity::class.java.name, awaitStarted().component!!.className)
        }
        // 重启：已登录直接进入主页
        ActivityScenario.launch(LoginActivity::class.java).use {
            // On the second launch the stored login alone leads to MainActivity, without going
            // through the login screens.
            assertEquals(MainActivity::class.java.name, awaitStarted().component!!.className)
        }
    }

    @Test
    fun wrongOrEmptyCodeIsRefused() {
        val phone = "13900002222"
        startAndAskCode(phone).use {
            // Always differs from the issued code: "000000" unless that is the issued code, in
            // which case "111111".
            val wrong = if (smsCode(phone) == "000000") "111111" else "000000"
            compose.onNode(hasSetTextAction()).performTextInput(wrong)
            AppSession.awaitUntil("error shown") { shown("验证码错误或已过期") }
            compose.onNode(hasSetTextAction()).performTextClearance()
            // Idles for two seconds so that any late reaction to the empty input has run before
            // the error's absence is checked.
            AppSession.idle(2_000)
            assertEquals(false, shown("验证码错误或已过期"))
            compose.onNodeWithText("输入验证码").assertExists()
            // A null here means no activity start was recorded, so the wrong code did not log
            // anyone in.
            assertNull(shadowOf(AppSession.app).nextStartedActivity)
        }
    }

    @Test
    fun inviteCodeTypedOnTheFirstScreenCreditsTheInviter() {
        // User 10002 must already exist in the state that StandIns.start returns; getValue throws
        // otherwise.
        val state = StandIns.start().state
        val inviter = synchronized(state) { state.users.getValue(10002) }
        // Read before the login so the credit can be checked as before + reward; for example, a
        // balance of 100 with a reward of 50 must end at 150.
        val (before, reward) = synchronized(state) { inviter.freeBalance to state.conf("inviteReward").asLong }
        val phone = "13900003333"
        startAndAskCode(phone) {
            compose.onNodeWithText("（选填）输入邀请码").performScrollTo().performClick()
            AppSession.awaitUntil("invite field") { shown("请输入邀请码") }
            // 未知的邀请码：替身服务器的失败消息显示在输入框下
            compose.onNode(hasSetTextAction()).performTextInput("12345678")
            AppSession.awaitUntil("unknown code refused") { shown("邀请码无效") }
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput(inviter.inviteCode)
            AppSession.idle(600)                                        // ClickHandler drops taps within 500 ms
        }.use {
            compose.onNode(hasSetTextAction()).performTextInput(smsCode(phone))
            assertEquals(MainActivity::class.java.name, awaitStarted().component!!.className)
            // The toast text embeds the same reward value that was read from the server config.
            assertEquals("邀请成功，获得${reward}贝壳", ShadowToast.getTextOfLatestToast())
        }
        synchronized(state) {
            // single also requires that exactly one server user has the sent phone, so the new
            // account was created only once.
            assertEquals(inviter.userId, state.users.values.single { it.phone == AppSession.sentPhone(phone) }.invitedBy)
            assertEquals(before + reward, inviter.freeBalance)
        }
    }

    @Test
    fun tokenOlderThanADayIsRefreshedOnResume() {
        // The token issued at login is kept so the test can check that it is later replaced and
        // dropped by the server.
        val old = AppSession.logIn("13900005555").token!!
        val local = AppSession.graph.userLocalDataSourceProvider.get() as UserLocalDataSource
        // 25 hours back, one hour past a full day, so the stored login time is clearly older than
        // a day.
        val dayAgo = System.currentTimeMillis() - 25 * 3_600_000L
        AppSession.offMain("login a day ago") { AppSession.app.dataStoreManager.putLong("login_timestamp", dayAgo) }
        // Waits until the data source sees the written timestamp, so that MainActivity starts with
        // the old value.
        AppSession.awaitUntil("timestamp stored") { local.loginTimestampFlow.value == dayAgo }
        AppSession.launchMain().use {
            AppSession.awaitUntil("token refreshed") {
                // The new token must differ from the old one and must also be known to the server,
                // not just stored locally.
                local.tokenFlow.value.let { it != old && synchronized(StandIns.api.state) { StandIns.api.state.tokens.containsKey(it) } }
            }
            synchronized(StandIns.api.state) { assertFalse(StandIns.api.state.tokens.containsKey(old)) }
        }
    }
}
