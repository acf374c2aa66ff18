package app.payment.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * TradePay response data class
 */
@Serializable
@SerialName("com.galnevex.dalravex.data.payment.model.TradePayResponse")
data class TradePayResponse(
    val cashierOrderNo: String,   // Cashier order number
    val payInfo: String,
    val merchantOrderNo: String   // Merchant order number
)
