package app.payment.model

import com.galnevex.dalravex.data.payment.model.PaymentStatus

/**
 * Payment result wrapper
 */
data class PaymentResult(
    val orderId: String,
    val status: PaymentStatus,
    val message: String = "",
    val transactionId: String = "",
    val rawResult: String = ""
)
