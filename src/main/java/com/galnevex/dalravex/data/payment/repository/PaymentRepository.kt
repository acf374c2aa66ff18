/*
 * Declares the app-facing payment steps: whether a payment type is supported, creating an order on
 * the server, and starting payment from an Activity with an order id and pay info. Order creation
 * is wrapped in Result and ApiResponse, while startPayment emits PaymentResult values directly.
 */
package com.galnevex.dalravex.data.payment.repository

import android.app.Activity
import app.payment.model.PaymentResult
import app.payment.model.TradePayResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.payment.model.PaymentType
import kotlinx.coroutines.flow.Flow

interface PaymentRepository {
    fun isPaymentSupported(paymentType: PaymentType): Boolean

    /**
     * quantity defaults to 1.
     */
    fun createPaymentOrder(paymentType: PaymentType, amount: Long, goodsId: Long, quantity: Int = 1): Flow<Result<ApiResponse<TradePayResponse>>>

    fun startPayment(activity: Activity, paymentType: PaymentType, orderId: String, payInfo: String): Flow<PaymentResult>
}
