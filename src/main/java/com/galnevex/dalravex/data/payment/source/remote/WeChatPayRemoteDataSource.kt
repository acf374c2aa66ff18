package com.galnevex.dalravex.data.payment.source.remote

import android.app.Activity
import android.content.Context
import com.galnevex.dalravex.data.api.ApiConfig
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import com.galnevex.dalravex.utils.log.LogModule
import datasource.BaseRemoteDataSource
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.Logger
import app.payment.model.PaymentQueryData
import app.payment.model.PaymentResult
import app.payment.model.TradePayRequest
import app.payment.model.TradePayResponse
import paymentsource.PaymentChannel
import app.metrics.NetworkRepository

/**
 * 微信支付远程数据源
 */
class WeChatPayRemoteDataSource(
    private val context: Context,
    private val apiService: ApiConfig,
    private val weChatManager: NetworkRepository
) : BaseRemoteDataSource(), PaymentChannel {

    /**
     * 检测设备是否安装了微信客户端
     *
     * @return 如果安装了微信客户端返回 true，否则返回 false
     */
    override fun isWeChatInstalled(): Boolean {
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
        // Any exception, including a response body that fails to parse, becomes a default-coded
        // error response instead of being thrown to the caller.
        return try {
            // cfId and userLevelId are the same fixed values for every order.
            val request = TradePayRequest(
                cfId = 1,
                itemId = itemId,
                userLevelId = 2,
                payAmount = payAmount
            )

            apiService.client.post("${apiService.baseUrl}/trade/pay") { // 使用 baseUrl 获取基础URL
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }.body<ApiResponse<TradePayResponse>>()
        } catch (e: Exception) {
            LogModule.d("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.errorWithDefaultCode(message = "网络请求失败")
        }
    }

    override suspend fun pay(activity: Activity, prepayInfo: String, appId: String): Any {
        // Arguments go in the reverse order of this method's parameters: appId first, then
        // prepayInfo.
        return weChatManager.requestPay(appId, prepayInfo)
    }

    /**
     * 查询微信支付结果
     *
     * @param orderId 订单ID
     * @return 支付结果的Flow
     */
    fun queryPaymentResult(orderId: String): Flow<PaymentResult> {
        return flow {
            try {
                val params = mapOf("orderId" to orderId)
                // orderId is sent twice, in the path and again as an orderId query parameter.
                val response = apiService.client.get("${apiService.baseUrl}/payment/wechat/query/$orderId") {
                    for ((key, value) in params) {
                        parameter(key, value)
                    }
                }.body<ApiResponse<PaymentQueryData>>()

                // A null data makes the state UNKNOWN and the ID and amount empty strings.
                val data = response.data
                // A REFUND state is reported as SUCCESS, the same as a paid trade.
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
                    data?.transactionId ?: "",
                    data?.amount ?: "",
                    data?.toString() ?: ""
                )

                emit(paymentResult)
            } catch (e: Exception) {
                Logger.error(e, "查询微信支付结果失败")
                // On failure the flow still emits exactly one result, with UNKNOWN status, so
                // collectors never see the exception.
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
