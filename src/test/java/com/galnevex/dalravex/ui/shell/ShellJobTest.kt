/*
 * Tests the shell purchase screen: the balance and packages from the seed data, then payment
 * attempts that create unpaid orders. clickAndAwaitToast moves the Compose clock past the pay
 * debounce and counts toasts, so only one shown after the click passes. installWeChat registers a
 * package with the signature read from the SDK class and a pay-entry metadata entry. The test goes
 * through Alipay, WeChat Pay without WeChat, and WeChat Pay with WeChat. It finishes by sending a
 * cancel answer through WXEntryActivity and checking the orders and balance.
 */
package com.galnevex.dalravex.ui.shell

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Balance and packages from the stand-in; Alipay and WeChat Pay purchases create orders and end unpaid. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class ShellJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun await(text: String) =
        AppSession.awaitUntil(text) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks [text] and waits for the toast [message] shown after the click. */
    private fun clickAndAwaitToast(text: String, message: String) {
        // Advances the Compose test clock, not real time, by 600 ms.
        compose.mainClock.advanceTimeBy(600)                  // past the pay button's click debounce
        // Counting first stops an earlier toast with the same text from passing the wait.
        val shown = ShadowToast.shownToastCount()
        compose.onNodeWithText(text).performScrollTo().performClick()
        // On timeout, rethrows with the toast count since the click and the last toast text.
        runCatching { AppSession.awaitUntil(message) { ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast() == message } }
            .onFailure { throw AssertionError("${it.message}; toasts ${ShadowToast.shownToastCount() - shown} after the click, last: ${ShadowToast.getTextOfLatestToast()}", it) }
    }

    /** WeChat as the OpenSDK finds it on a device: its package, signature and pay entry. */
    private fun installWeChat() {
        // Reads the SDK class's private static signature string by reflection, so the installed
        // package carries the value the SDK holds.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        // Robolectric's package manager now reports this package as installed.
        shadowOf(AppSession.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // The pay entry class name goes in the application's metadata.
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI") }
            }
        })
    }

    @Test
    fun balanceAndPackagesThenAlipayAndWeChatPayEndUnpaid() {
        val user = AppSession.logIn()
        val state = StandIns.api.state
        val (balance, packages) = synchronized(state) {
            // The balance is the sum of free and paid balance; the packages come from the seed's
            // "packages" array.
            state.users.getValue(user.userId).let { it.freeBalance + it.paidBalance } to state.seed.getAsJsonArray("packages").map { it.asJsonObject }
        }
        // Lists this user's orders as triples of spuId, payType and paidAt, read under the state's
        // lock.
        fun orders() = synchronized(state) { state.orders.filter { it.userId == user.userId }.map { Triple(it.spuId, it.payType, it.paidAt) } }
        AppSession.launchMain("xting://open/shellPurchase").use {
            await("获取贝壳")
            await(balance.toString())
            // Each package must show its amount after "¥".
            packages.forEach { await("¥" + it["amount"].asString) }
            val first = packages.first()
            // For example, an amount of "6" gives the button text "立即支付¥6元".
            val pay = "立即支付¥${first["amount"].asString}元"

            // Alipay (the first method): an order, then the PayTask stand-in answers cancelled.
            clickAndAwaitToast(pay, "支付已取消")
            // One Alipay order, with payType 1 and paidAt 0, meaning unpaid.
            assertEquals(listOf(Triple(first["spuId"].asLong, 1, 0L)), orders())

            // WeChat Pay without WeChat on the device: no order.
            compose.onNodeWithText("微信支付").performScrollTo().performClick()
            clickAndAwaitToast(pay, "未安装微信，请先安装微信应用")
            // Without WeChat installed no second order is created.
            assertEquals(1, orders().size)

            // With WeChat: an order, the pay request goes to WeChat, and WeChat's answer (user cancelled)
            // comes back through WXEntryActivity's broadcast.
            installWeChat()
            clickAndAwaitToast(pay, "已跳转至微信支付")
            // The new order has payType 2 and is still unpaid.
            assertEquals(Triple(first["spuId"].asLong, 2, 0L), orders().last())
            // The pay request started an activity in WeChat's package.
            assertEquals("com.tencent.mm", shadowOf(AppSession.app).nextStartedActivity.component?.packageName)
            AppSession.idle(300)
            // Counts toasts so only the answer's toast can satisfy the next wait.
            val shown = ShadowToast.shownToastCount()
            // WXEntryActivity is launched on its own, and onResp is fed a user-cancel response.
            ActivityScenario.launch(WXEntryActivity::class.java).use { wx ->
                wx.onActivity { it.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }) }
            }
            AppSession.awaitUntil("cancelled") { ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast() == "支付已取消" }
            // Both orders stay unpaid.
            assertEquals(listOf(0L, 0L), orders().map { it.third })
            // The cancelled purchases leave the balance unchanged.
            assertEquals(balance, synchronized(state) { state.users.getValue(user.userId).let { it.freeBalance + it.paidBalance } })
        }
    }
}
