package com.galnevex.dalravex.ui.webview

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.R
import com.galnevex.dalravex.activity.MainActivity
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import java.net.HttpURLConnection
import jsbridge.XmJsBridge
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An agreement link opens WebViewActivity on the stand-in's page with the auth cookie; its JS bridge answers; an xting:// link in it opens the app's screen. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class WebViewJobTest {
    /**
     * The rule starts no activity, because the test launches its own through AppSession and
     * ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun await(text: String) =
        AppSession.awaitUntil(text) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree has none.
     */
    private fun webViewIn(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    @Test
    fun agreementPageWithAuthCookieAndXtingLink() {
        val user = AppSession.logIn()
        AppSession.launchMain("xting://open/shellPurchase").use {
            await("《用户支付协议》")
            compose.onNodeWithText("《用户支付协议》", useUnmergedTree = true).performScrollTo().performClick()
            AppSession.idle(300)
        }
        // The intent started by the click, reused below for both WebViewActivity launches.
        val open = shadowOf(AppSession.app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, open.component?.className)
        val url = open.getStringExtra("extra_url")!!
        assertEquals(StandIns.api.baseUrl + "/h5/rechargeAgreement", url)

        val back = ActivityScenario.launch<WebViewActivity>(open).use { scenario ->
            AppSession.idle()
            // Set inside onActivity, whose lambda returns nothing, and handed back after it.
            var next: Intent? = null
            scenario.onActivity { activity ->
                val web = webViewIn(activity.window.decorView)!!
                assertEquals(url, shadowOf(web).lastLoadedUrl)
                val cookie = CookieManager.getInstance().getCookie(url)
                assertTrue("cookie: $cookie", cookie.contains("auth_token=${user.token}"))
                // The web engine's part (Robolectric's WebView loads nothing): fetch the page with the cookie,
                // report its title, and follow the xting:// link on it.
                val html = (URL(url).openConnection() as HttpURLConnection).apply { setRequestProperty("Cookie", cookie) }
                    .inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                // Takes the first title written on one line, since . does not match a newline:
                // "<title>Terms</title>" gives "Terms".
                val title = Regex("<title>(.*)</title>").find(html)!!.groupValues[1]
                web.webChromeClient!!.onReceivedTitle(web, title)
                assertEquals(title, activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
                // the page's script asks the JS bridge for the device info; the answer goes back to its callback
                (shadowOf(web).getJavascriptInterface("xmJsBridge") as XmJsBridge).call("device", "getDeviceInfo", "{}", "cb1")
                // Runs queued main-thread work so that the bridge's answer has been evaluated
                // before it is read.
                shadowOf(Looper.getMainLooper()).idle()
                val answer = shadowOf(web).lastEvaluatedJavascript
                assertTrue(answer, answer.contains("xmJsBridgeCallback(\"cb1\"") && answer.contains("statusBarHeight"))
                val link = Regex("href=\"(xting://[^\"]+)\"").find(html)!!.groupValues[1]
                // True means the WebView does not load the link; instead the activity finishes and
                // starts MainActivity with the link as its data.
                assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, link))
                assertTrue(activity.isFinishing)
                next = shadowOf(activity).nextStartedActivity
                assertEquals(MainActivity::class.java.name, next!!.component?.className)
                assertEquals(link, next!!.dataString)
            }
            next!!
        }
        // The page's link must lead MainActivity to the gains records of the transactions screen.
        ActivityScenario.launch<MainActivity>(back).use {
            AppSession.idle()
            await("获得记录")
        }

        // A chat link without a session opens the latest one: its id starts the link's query.
        AppSession.offMain("session") {
            (AppSession.graph.messageLocalDataSourceProvider.get() as MessageLocalDataSource)
                .saveSessions(listOf(ChatSession(sessionId = "s1", characterId = 20001, createTime = 1, unreadCount = 0, sessionType = 1)))
        }
        // Reuses the same intent, so the saved session is the only thing that differs from the
        // first launch.
        ActivityScenario.launch<WebViewActivity>(open).use { scenario ->
            AppSession.idle()
            scenario.onActivity { activity ->
                val web = webViewIn(activity.window.decorView)!!
                assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "xting://open/chat"))
                assertEquals("s1", shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("sessionId"))
            }
        }
    }
}
