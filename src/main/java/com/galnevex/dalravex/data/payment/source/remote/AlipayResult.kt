/*
 * Holds one Alipay payment outcome: status, raw result, memo and success flag.
 */
package com.galnevex.dalravex.data.payment.source.remote

data class AlipayResult(
    val resultStatus: String,// 支付结果状态
    val result: String,// 支付宝返回的结果字符串
    val memo: String,// 备注信息
    val isSuccess: Boolean // 是否支付成功
)
