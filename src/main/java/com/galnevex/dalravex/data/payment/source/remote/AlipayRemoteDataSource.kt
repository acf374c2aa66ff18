/*
 * Bridges the Alipay SDK and the backend for one payment channel. createPaymentOrder posts a trade
 * request to the server. pay hands its payParams string to payV2 through payWithAlipay, which runs
 * on the IO dispatcher, then turns the SDK's result map first into an AlipayResult and then into a
 * PaymentResult carrying a status and trade number. queryPaymentResult asks the server for the
 * trade state and emits a single PaymentResult. Each step logs its exceptions and returns a
 * failure or unknown result rather than throwing.
 */
package com.galnevex.dalravex.data.payment.source.remote

import android.app.Activity
import android.content.Context

import com.alipay.sdk.app.PayTask
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule

import app.payment.model.AlipayResultResponse
import app.payment.model.PaymentResult
import app.payment.model.TradePayRequest
import app.payment.model.TradePayResponse

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow

/**
 * 支付宝支付远程数据源
 */
class AlipayRemoteDataSource(
    private val context: Context,
    private val apiService: ApiService
) : BaseRemoteDataSource(), PaymentChannel {

    /**
     * 从支付结果中提取交易号
     */
    private fun extractTradeNo(result: String): String {
        // Captures the quoted value after "trade_no" in the SDK's result text, so
        // "trade_no":"T123" yields T123; with no match the function returns an empty string.
        val regex = "\"trade_no\"\\s*:\\s*\"([^\"]+)\"".toRegex()
        return regex.find(result)
            ?.groupValues
            ?.getOrNull(1)
            ?: ""
    }

    /**
     * 转换支付宝结果Map为结果对象
     */
    private fun parseResult(result: Map<String, String>): AlipayResult {
        // Missing keys become empty strings, and only resultStatus "9000" counts as success, so
        // any other code, or an absent one, gives isSuccess false.
        val status = result["resultStatus"] ?: ""
        val resultInfo = result["result"] ?: ""
        val memo = result["memo"] ?: ""
        val success = status == "9000"

        return AlipayResult(
            resultStatus = status,
            result = resultInfo,
            memo = memo,
            isSuccess = success
        )
    }

    /**
     * 发起支付宝支付
     */
    suspend fun payWithAlipay(activity: Activity, orderInfo: String): AlipayResult = withContext(Dispatchers.IO) {
        try {
            LogModule.Network.info("开始支付宝支付，订单信息: $orderInfo")

            // PayTask needs the Activity to show the Alipay screens, and payV2 is a synchronous
            // call, which is why this body runs under withContext(Dispatchers.IO).
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)

            LogModule.Network.info("支付宝支付结果: $result")

            parseResult(result)
        } catch (e: Exception) {
            LogModule.Network.error("支付宝支付异常\n${e.stackTraceToString()}")
            // Any exception becomes resultStatus "-1" with the exception message in memo, and pay
            // then maps that code to FAILURE.
            AlipayResult(
                resultStatus = "-1",
                result = "",
                memo = e.message ?: "支付过程中发生异常",
                isSuccess = false
            )
        }
    }

    /**
     * 创建支付宝支付订单
     */
    override suspend fun createPaymentOrder(
        userId: Long,
        itemId : Long,
        payNum : Int
    ): ApiResponse<TradePayResponse> {
        val request = TradePayRequest(1, itemId, 1, payNum)
        return try {
            // Sends the request as JSON to baseUrl + "/trade/pay" and deserializes the body as
            // ApiResponse<TradePayResponse>; a network or parsing exception returns
            // ApiResponse.error instead of propagating.
            apiService.client.post(apiService.baseUrl + "/trade/pay") {
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }

    /**
     * 判断支付渠道是否可用
     */
    override fun isAvailable(): Boolean {
        return true
    }

    /**
     * 发起支付
     */
    override suspend fun pay(
        activity: Activity,
        orderId: String,
        payParams: String
    ): PaymentResult = try {
        // payWithAlipay catches its own exceptions, so the outer catch below only sees failures
        // raised while mapping the result.
        val alipayResult = payWithAlipay(activity, payParams)

        // 转换结果状态
        val status = when {
            // Order matters: success is checked first, 6001 maps to CANCELLED, both 8000 and 6004
            // map to PENDING, and anything else, including "-1", maps to FAILURE.
            alipayResult.isSuccess -> PaymentStatus.SUCCESS
            alipayResult.resultStatus == "6001" -> PaymentStatus.CANCELLED
            alipayResult.resultStatus == "8000" -> PaymentStatus.PENDING
            alipayResult.resultStatus == "6004" -> PaymentStatus.PENDING
            else -> PaymentStatus.FAILURE
        }

        PaymentResult(
            orderId = orderId,
            status = status,
            message = alipayResult.memo,
            transactionId = extractTradeNo(alipayResult.result), // 从result中提取交易号
            rawResult = alipayResult.result
        )
    } catch (e: Exception) {
        LogModule.Network.error("启动支付宝支付异常\n${e.stackTraceToString()}")
        // The fallback result omits transactionId and rawResult, leaving them at PaymentResult's
        // defaults.
        PaymentResult(
            orderId = orderId,
            status = PaymentStatus.FAILURE,
            message = e.message ?: "启动支付宝支付时发生错误"
        )
    }

    /**
     * 查询支付状态
     */
    fun queryPaymentResult(orderId: String) = flow {
        try {
            // orderId is sent twice, once as part of the path and once as a query parameter.
            val params = mapOf("orderId" to orderId)
            val path = "payment/alipay/query/$orderId"
            // tradeStatus maps as follows: WAIT_BUYER_PAY becomes PENDING, TRADE_SUCCESS and
            // TRADE_FINISHED become SUCCESS, TRADE_CLOSED becomes CANCELLED, and null data or any
            // other value becomes UNKNOWN.
            val response: ApiResponse<AlipayResultResponse> =
                apiService.client.get(apiService.baseUrl + "/" + path) {
                    for ((key, value) in params) {
                        parameter(key, value)
                    }
                }.body()

            // 转换支付状态
            val status = when (response.data?.tradeStatus) {
                "WAIT_BUYER_PAY" -> PaymentStatus.PENDING
                "TRADE_SUCCESS" -> PaymentStatus.SUCCESS
                "TRADE_CLOSED" -> PaymentStatus.CANCELLED
                "TRADE_FINISHED" -> PaymentStatus.SUCCESS
                else -> PaymentStatus.UNKNOWN
            }

            // 发送结果
            emit(
                PaymentResult(
                    orderId = orderId,
                    status = status,
                    message = response.data?.msg ?: "",
                    transactionId = response.data?.tradeNo ?: "",
                    rawResult = response.data?.toString() ?: ""
                )
            )
        } catch (e: Exception) {
            LogModule.Network.error("查询支付宝支付结果失败\n${e.stackTraceToString()}")
            // The flow emits exactly once: either the mapped response or, on any exception, an
            // UNKNOWN result carrying the exception message.
            emit(
                PaymentResult(
                    orderId = orderId,
                    status = PaymentStatus.UNKNOWN,
                    message = e.message ?: "查询支付结果异常"
                )
            )
        }
    }
}
