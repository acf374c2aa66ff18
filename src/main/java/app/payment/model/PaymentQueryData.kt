package app.payment.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * WeChat pay query result: trade state (SUCCESS, NOTPAY, PAYERROR, REFUND, CLOSED), transaction id
 * and amount.
 */
@Serializable
@SerialName("com.galnevex.dalravex.data.payment.model.PaymentQueryData")
data class PaymentQueryData(
    val tradeState: String? = null,
    val transactionId: String? = null,
    val amount: String? = null
)
