package com.galnevex.dalravex.utils.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import cn.jpush.android.service.JPushMessageReceiver
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.activity.LoginActivity
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.ximalaya.ting.android.xmpushservice.DelegatePushReceiver
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import com.ximalaya.ting.android.xmpushservice.jpush.XMJPushMessageReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A push arrives through the JPush stand-in, shows a notification; its tap opens the link, or login first. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class PushJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The SDK's arrival broadcast to the app's receiver; returns the activity intent that tapping the notification starts. */
    private fun deliverAndTap(url: String): Intent {
        val app = AppSession.app
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val model = JSONObject().put("pushId", 7).put("title", "新消息").put("url", url).toString()
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION_NOTIFICATION_RECEIVED).setClass(app, XMJPushMessageReceiver::class.java)
            .putExtra("title", "新消息").putExtra("content", "你有一条新消息").putExtra("extras", JSONObject().put("jiguang_message", model).toString()))
        AppSession.idle(200)
        val shown = notifications.allNotifications.last()
        assertEquals("新消息", shown.extras.getString(Notification.EXTRA_TITLE))
        shown.contentIntent.send()
        AppSession.awaitUntil("tap handled") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The user agrees to the privacy terms while the app's start waits for that (DalraVexApplication), and the push SDK
     * is set up. DataStore 1.1 can hand a collection that starts during a write the value from before it, until the
     * next write: the agreement is given again (off, on) while the start keeps waiting.
     */
    private fun agreeAndAwaitPushSetUp() {
        StandIns.start()
        val store = AppSession.app.dataStoreManager
        AppSession.offMain("privacy agreed") { store.putBoolean("privacy_agreed", true) }
        repeat(6) {
            if (runCatching { AppSession.awaitUntil("push set up", 10_000) { XmPushManager.getInstance().receiver != null } }.isSuccess) return
            AppSession.offMain("privacy agreed again") { store.putBoolean("privacy_agreed", false); store.putBoolean("privacy_agreed", true) }
        }
        error("push not set up")
    }

    @Test
    fun pushTapOpensItsLinkOrLoginFirst() {
        agreeAndAwaitPushSetUp()

        val login = deliverAndTap("xting://open/setting")
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("xting://open/setting", JSONObject(login.getStringExtra("push_message")!!).getString("url"))

        AppSession.logIn()
        val open = deliverAndTap("xting://open/setting")
        assertEquals(MainActivity::class.java.name, AppSession.app.packageManager.resolveActivity(open, 0)!!.activityInfo.name)
        ActivityScenario.launch<MainActivity>(open).use {
            AppSession.awaitUntil("settings page") { compose.onAllNodesWithText("隐私政策", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** A tap on a notification of JPush's Xiaomi channel reaches the app's MiPush receiver: logged out, login opens with the push. */
    @Test
    fun miPushTapOpensLoginWithThePush() {
        agreeAndAwaitPushSetUp()
        val app = AppSession.app
        val message = MiPushMessage().apply {
            content = JSONObject().put("pushId", 8).put("title", "新消息").put("url", "xting://open/setting").toString()
            isNotified = true
        }
        app.sendBroadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setClass(app, DelegatePushReceiver::class.java).putExtra("key_message", message))
        AppSession.awaitUntil("tap handled") { shadowOf(app).peekNextStartedActivity() != null }
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("xting://open/setting", JSONObject(login.getStringExtra("push_message")!!).getString("url"))
    }
}
