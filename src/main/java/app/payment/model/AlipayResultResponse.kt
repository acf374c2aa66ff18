package app.payment.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Alipay result response data class
 */
@Serializable
@SerialName("com.galnevex.dalravex.data.payment.model.AlipayResultResponse")
data class AlipayResultResponse(
    val outTradeNo: String,
    val tradeNo: String,
    val buyerLogonId: String,
    val tradeStatus: String,
    val totalAmount: String,
    val gmtPayment: String?,
    val msg: String?
)
