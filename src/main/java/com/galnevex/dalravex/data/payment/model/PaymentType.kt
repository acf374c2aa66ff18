package com.galnevex.dalravex.data.payment.model

/**
 * 支付方式。
 */
enum class PaymentType { WECHAT_PAY, ALIPAY }
