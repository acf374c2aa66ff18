/*
 * Runs the WeChat payment channel, from creating a backend order to learning its final status.
 * createPaymentOrder posts a TradePayRequest to /trade/pay, and pay hands the caller's pay info to
 * weChatManager. pay only reports whether that hand-off happened, so a final status comes later,
 * either from awaitPayResult (a broadcast from the WeChat callback) or from queryPaymentResult (a
 * backend query). Exceptions from the order and query requests are caught and become an error
 * ApiResponse or an UNKNOWN PaymentResult instead of propagating.
 */
package com.galnevex.dalravex.data.payment.source.remote

import android.app.Activity
import android.content.Context
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import com.galnevex.dalravex.utils.ShareResult
import com.galnevex.dalravex.utils.WeChatPayReceiver
import app.payment.model.PaymentQueryData
import app.payment.model.PaymentResult
import app.payment.model.TradePayRequest
import app.payment.model.TradePayResponse
import app.metrics.WeChatManager

/**
 * 微信支付远程数据源
 */
class WeChatPayRemoteDataSource(
    private val context: Context,
    private val apiService: ApiService,
    private val weChatManager: WeChatManager
) : BaseRemoteDataSource(), PaymentChannel {

    /**
     * 检测设备是否安装了微信客户端
     *
     * @return 如果安装了微信客户端返回 true，否则返回 false
     */
    override fun isAvailable(): Boolean {
        // Delegates entirely to weChatManager; no network or backend check is made here.
        return weChatManager.isWeChatInstalled()
    }

    /**
     * 创建支付订单
     *
     * @param userId 用户ID
     * @param itemId 商品ID
     * @return 交易支付响应的ApiResponse包装
     */
    override suspend fun createPaymentOrder(userId: Long, itemId: Long, payAmount: Int): ApiResponse<TradePayResponse> {
        // Any Exception from building the request, posting it or parsing the body lands in the
        // catch, so callers only ever see an ApiResponse.
        return try {
            // executionEnvType and payType (2, WeChat) are the same fixed values for every order.
            val request = TradePayRequest(
                executionEnvType = 1,
                itemId = itemId,
                payType = 2,
                quantity = payAmount
            )

            // payAmount is sent as the quantity field, not as a money amount.
            apiService.client.post("${apiService.baseUrl}/trade/pay") { // 使用 baseUrl 获取基础URL
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }.body<ApiResponse<TradePayResponse>>()
        } catch (e: Exception) {
            // The full stack trace goes to the debug log only; the caller gets a generic message.
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            // The fixed message hides the real cause, so callers cannot tell a timeout from a bad
            // response.
            ApiResponse.error(message = "网络请求失败")
        }
    }

    /**
     * Only sends the pay request to WeChat (with the configured app id); the outcome arrives later
     * by the ACTION_PAYMENT_RESULT broadcast (awaitPayResult), so a sent request is PENDING.
     */
    override suspend fun pay(activity: Activity, orderId: String, payInfo: String): PaymentResult {
        val sent = weChatManager.requestPay("", payInfo)
        // A false return from requestPay fails at once with FAILURE, and no broadcast should be
        // awaited then.
        return PaymentResult(orderId, if (sent) PaymentStatus.PENDING else PaymentStatus.FAILURE)
    }

    /**
     * 等待 WXEntryActivity 广播的支付结果（WeChatPayReceiver）
     */
    suspend fun awaitPayResult(orderId: String): PaymentResult =
        when (val result = WeChatPayReceiver.registerPaymentResultFlow(context).first()) {
            // first() waits for one broadcast and then stops collecting, so each call resolves
            // exactly one payment outcome.
            ShareResult.Success -> PaymentResult(orderId, PaymentStatus.SUCCESS)
            // Only Failed carries an error message into the PaymentResult; Success and Cancelled
            // carry none.
            ShareResult.Cancelled -> PaymentResult(orderId, PaymentStatus.CANCELLED)
            is ShareResult.Failed -> PaymentResult(orderId, PaymentStatus.FAILURE, result.errorMessage)
        }

    /**
     * 查询微信支付结果
     *
     * @param orderId 订单ID
     * @return 支付结果的Flow
     */
    fun queryPaymentResult(orderId: String): Flow<PaymentResult> {
        // A cold flow: the query runs each time it is collected, and each collection emits exactly
        // one result.
        return flow {
            try {
                val params = mapOf("orderId" to orderId)
                // The order id goes into the path and, through params, also as an orderId query
                // parameter.
                val response = apiService.client.get("${apiService.baseUrl}/payment/wechat/query/$orderId") {
                    for ((key, value) in params) {
                        parameter(key, value)
                    }
                }.body<ApiResponse<PaymentQueryData>>()

                // A null data makes the state UNKNOWN and the ID and raw result empty strings.
                val data = response.data
                // For example, tradeState "REFUND" gives SUCCESS, "CLOSED" gives CANCELLED, and an
                // unlisted state gives UNKNOWN.
                val paymentResult = PaymentResult(
                    orderId,
                    when (data?.tradeState) {
                        "PAYERROR" -> PaymentStatus.FAILURE
                        "NOTPAY" -> PaymentStatus.PENDING
                        "REFUND" -> PaymentStatus.SUCCESS
                        "SUCCESS" -> PaymentStatus.SUCCESS
                        "CLOSED" -> PaymentStatus.CANCELLED
                        else -> PaymentStatus.UNKNOWN
                    },
                    transactionId = data?.transactionId ?: "",
                    rawResult = data?.toString() ?: ""
                )

                emit(paymentResult)
            } catch (e: Exception) {
                // The exception is logged, not rethrown, so the collector still receives a value.
                LogModule.Network.error("查询微信支付结果失败\n${e.stackTraceToString()}")
                // The third argument holds the exception message, or a fixed text when the message
                // is null.
                emit(
                    PaymentResult(
                        orderId,
                        PaymentStatus.UNKNOWN,
                        e.message ?: "查询支付结果异常"
                    )
                )
            }
        }
    }
}
