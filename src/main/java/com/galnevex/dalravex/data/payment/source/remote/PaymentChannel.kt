/*
 * Suspend form of the payment steps for a single channel. Order creation takes userId, itemId and
 * payNum explicitly, and pay needs an Activity along with the order id and pay info.
 */
package com.galnevex.dalravex.data.payment.source.remote

import android.app.Activity
import app.payment.model.PaymentResult
import app.payment.model.TradePayResponse
import com.galnevex.dalravex.data.model.ApiResponse

/**
 * 一种支付方式（支付宝、微信）：是否可用、下单、调起支付。
 */
interface PaymentChannel {
    fun isAvailable(): Boolean

    suspend fun createPaymentOrder(userId: Long, itemId: Long, payNum: Int): ApiResponse<TradePayResponse>

    suspend fun pay(activity: Activity, orderId: String, payInfo: String): PaymentResult
}
