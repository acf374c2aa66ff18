/*
 * Routes payment work to one of two remote channels, WeChat Pay or Alipay, chosen by payment type;
 * any other type is rejected by selectChannel. startPayment emits the channel's immediate result,
 * and for a pending WeChat payment emits a second, final result from awaitPayResult.
 * createPaymentOrder checks that the channel is available before creating an order through it.
 * isPaymentSupported reports availability and turns any failure into false.
 */
package com.galnevex.dalravex.data.payment.repository

import android.app.Activity
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import com.galnevex.dalravex.data.payment.model.PaymentType
import com.galnevex.dalravex.data.payment.source.remote.AlipayRemoteDataSource
import com.galnevex.dalravex.data.payment.source.remote.PaymentChannel
import com.galnevex.dalravex.data.payment.source.remote.WeChatPayRemoteDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import com.galnevex.dalravex.utils.log.LogModule
import app.payment.model.PaymentResult

/**
 * 支付仓库实现
 *
 * @param weChatPayDataSource 微信支付数据源
 * @param alipayDataSource 支付宝数据源
 */
class PaymentRepositoryImpl(
    private val weChatPayDataSource: WeChatPayRemoteDataSource,
    private val alipayDataSource: AlipayRemoteDataSource
) : BaseRepository(), PaymentRepository {

    override fun startPayment(
        activity: Activity,
        paymentType: PaymentType,
        orderId: String,
        payInfo: String
    ): Flow<PaymentResult> = flow {
        // The try also wraps selectChannel, so an unsupported type produces a FAILURE emission
        // instead of an exception from the flow.
        try {
            val channel = selectChannel(paymentType)
            val result = channel.pay(activity, orderId, payInfo)
            emit(result)
            // 微信支付请求发出后（PENDING），结果由 WXEntryActivity 广播回来
            if (channel === weChatPayDataSource && result.status == PaymentStatus.PENDING) {
                emit(weChatPayDataSource.awaitPayResult(orderId))
            }
        } catch (e: Exception) {
            LogModule.Network.error("发起支付异常: $paymentType, $orderId\n${e.stackTraceToString()}")
            // This can follow an earlier emission: if awaitPayResult throws, collectors see
            // PENDING and then FAILURE for the same order.
            emit(
                PaymentResult(
                    orderId = orderId,
                    status = PaymentStatus.FAILURE,
                    message = e.message ?: "支付过程中发生异常"
                )
            )
        }
    }

    /**
     * 查询支付结果出错时，发出状态未知的结果
     */
    private fun queryPaymentResult(
        orderId: String,
        exception: Exception
    ): Flow<PaymentResult> = flow {
        // Yields exactly one UNKNOWN result, falling back to a fixed message when the exception
        // has none.
        emit(
            PaymentResult(
                orderId = orderId,
                status = PaymentStatus.UNKNOWN,
                message = exception.message ?: "查询支付结果异常"
            )
        )
    }

    override fun createPaymentOrder(
        paymentType: PaymentType,
        amount: Long,
        goodsId: Long,
        quantity: Int
    ) = request {
        val channel = selectChannel(paymentType)

        // 检查支付方式是否可用
        if (!channel.isAvailable()) {
            throw Exception(
                when (paymentType) {
                    PaymentType.WECHAT_PAY -> "微信未安装，请先安装微信应用"
                    PaymentType.ALIPAY -> "支付宝未安装，请先安装支付宝应用"
                    else -> "支付服务不可用"
                }
            )
        }

        channel.createPaymentOrder(amount, goodsId, quantity)
    }

    /**
     * 根据支付类型选择对应的支付渠道
     */
    private fun selectChannel(paymentType: PaymentType): PaymentChannel {
        return when (paymentType) {
            PaymentType.WECHAT_PAY -> weChatPayDataSource
            PaymentType.ALIPAY -> alipayDataSource
            else -> throw IllegalArgumentException("不支持的支付类型: $paymentType")
        }
    }

    /**
     * Returns false both for unsupported types, because selectChannel throws, and when isAvailable
     * itself throws.
     */
    override fun isPaymentSupported(paymentType: PaymentType): Boolean {
        return try {
            val channel = selectChannel(paymentType)
            channel.isAvailable()
        } catch (e: Exception) {
            LogModule.Network.error("检查支付方式可用性异常: $paymentType\n${e.stackTraceToString()}")
            false
        }
    }
}
