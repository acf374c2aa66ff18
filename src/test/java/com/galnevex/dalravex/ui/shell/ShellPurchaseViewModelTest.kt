/*
 * Tests ShellPurchaseViewModel with a fixed ShellRepository and a PaymentRepository that records
 * orders. The payment itself goes through the app's AlipayRemoteDataSource. The model maps the
 * recharge config into a selected package. On PayClick it creates an order and starts the payment,
 * then reports the outcome as a ShowMessage effect. Without an activity it refuses before creating
 * any order. The last test sends the app's payment-result broadcast and checks that
 * WeChatPayReceiver's flow turns it into ShareResult.Cancelled.
 */
package com.galnevex.dalravex.ui.shell

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.payment.model.PaymentResult
import app.payment.model.TradePayResponse
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.payment.model.PaymentType
import com.galnevex.dalravex.data.payment.repository.PaymentRepository
import com.galnevex.dalravex.data.payment.source.remote.AlipayRemoteDataSource
import com.galnevex.dalravex.data.shell.repository.ShellRepository
import com.galnevex.dalravex.utils.ShareResult
import com.galnevex.dalravex.utils.WeChatPayReceiver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shell.model.RechargeConfig
import shell.model.RechargeConfigResponse
import shell.model.ShellBalanceResponse
import shell.model.ShellExpireRulesResponse

@RunWith(AndroidJUnit4::class)
class ShellPurchaseViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Every getter returns a single-value flow, so the model's load completes on the first main
     * looper idle.
     */
    private object Shells : ShellRepository {
        override fun getShellList(): Flow<Result<ShellExpireRulesResponse>> = flowOf(Result.success(ShellExpireRulesResponse("30天后过期")))
        override fun getShellDetail(): Flow<Result<RechargeConfigResponse>> = flowOf(
            Result.success(RechargeConfigResponse(shopId = 3, rechargeConfigList = listOf(RechargeConfig("60", "6", "600", 7)), rechargeTypeList = listOf(1)))
        )
        override fun getShellConfig(): Flow<Result<ShellBalanceResponse>> = flowOf(Result.success(ShellBalanceResponse(totalBalance = "10")))
    }

    /** Orders are created here; the payment itself goes through the app's Alipay data source and its PayTask stand-in. */
    private inner class AlipayOnly : PaymentRepository {
        /**
         * Records the goodsId of every order created, in order.
         */
        val orders = mutableListOf<Long>()
        /**
         * A real AlipayRemoteDataSource, built with a real ApiService.
         */
        val alipay = AlipayRemoteDataSource(context, ApiService(HttpClient(OkHttp), DebugManager(context, DataStoreManager(context, Json))))
        /**
         * Only Alipay is reported as supported, and only while the data source says it is
         * available.
         */
        override fun isPaymentSupported(paymentType: PaymentType) = paymentType == PaymentType.ALIPAY && alipay.isAvailable()
        /**
         * Each time the flow is collected, it adds the goodsId and then emits one fixed successful
         * trade response.
         */
        override fun createPaymentOrder(paymentType: PaymentType, amount: Long, goodsId: Long, quantity: Int) = flow {
            orders += goodsId
            emit(Result.success(ApiResponse(0, "ok", TradePayResponse("C1", "out_trade_no=M1&total_amount=6", "M1"))))
        }
        override fun startPayment(activity: Activity, paymentType: PaymentType, orderId: String, payInfo: String): Flow<PaymentResult> =
            flow { emit(alipay.pay(activity, orderId, payInfo)) }
    }

    /**
     * Runs all work queued on the main looper, including the model's posted state updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun alipayPurchaseEndsUnpaid() {
        val payments = AlipayOnly()
        val model = ShellPurchaseViewModel(Shells, payments)
        idle()
        // RechargeConfig("60", "6", "600", 7) maps to ShellPackage(600, "¥6", "600", "60", 7): "6"
        // becomes the price label "¥6", "600" is both the int 600 and the text, and 7 is the goods
        // id.
        assertEquals(ShellPackage(600, "¥6", "600", "60", 7), model.state.value.selectedPackage)
        // The model needs an activity before paying; the next test covers the case without one.
        model.setActivity(Robolectric.buildActivity(Activity::class.java).get())
        model.postAction(ShellPurchaseIntent.PayClick)
        val effect = runBlocking {
            withTimeout(5_000) {
                // the payment runs off the main thread: keep the main looper going while waiting
                var e: ShellPurchaseEffect? = null
                // Each round runs the main looper, then waits up to 50 ms for an effect;
                // withTimeout bounds the whole loop at 5 s.
                while (e == null) { idle(); e = withTimeoutOrNull(50) { model.effects.first() } }
                e
            }
        }
        assertEquals(ShellPurchaseEffect.ShowMessage("支付已取消"), effect)
        // Exactly one order, for goods id 7, from the selected package.
        assertEquals(listOf(7L), payments.orders)
        assertFalse(model.state.value.isPaymentProcessing)
    }

    @Test
    fun purchaseWithoutActivityCreatesNoOrder() {
        val payments = AlipayOnly()
        val model = ShellPurchaseViewModel(Shells, payments)
        idle()
        model.postAction(ShellPurchaseIntent.PayClick)
        idle()
        // The refusal must come as an effect, with the order list still empty.
        val effect = runBlocking { withTimeout(1_000) { model.effects.first() } }
        assertEquals(ShellPurchaseEffect.ShowMessage("无法获取当前页面，请重试"), effect)
        assertEquals(emptyList<Long>(), payments.orders)
    }

    @Test
    fun weChatPayResultBroadcastReachesTheReceiver() = runBlocking {
        // With Dispatchers.Unconfined, async starts collecting at once, before the broadcast below
        // is sent.
        val result = async(Dispatchers.Unconfined) { WeChatPayReceiver.registerPaymentResultFlow(context).first() }
        // what WXEntryActivity sends when the user backs out of WeChat Pay
        context.sendBroadcast(Intent("com.galnevex.dalravex.ACTION_PAYMENT_RESULT").putExtra("payment_type", "wechat").putExtra("status", "CANCELLED"))
        // Robolectric queues broadcast delivery on the main looper; idling delivers it to the
        // receiver.
        idle()
        assertEquals(ShareResult.Cancelled, withTimeout(1_000) { result.await() })
    }
}
