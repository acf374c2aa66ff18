package app.payment.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * TradePay request data class
 */
@Serializable
@SerialName("com.galnevex.dalravex.data.payment.model.TradePayRequest")
data class TradePayRequest(
    val executionEnvType: Int,
    val itemId: Long,
    val payType: Int,
    val quantity: Int
)
