package com.galnevex.dalravex.data.payment.model

/**
 * 支付结果状态。
 */
enum class PaymentStatus { SUCCESS, PENDING, CANCELLED, FAILURE, UNKNOWN }
