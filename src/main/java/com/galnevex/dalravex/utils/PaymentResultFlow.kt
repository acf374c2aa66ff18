/*
 * Turns payment-result broadcasts into a cold Flow of ShareResult values. Each collection
 * registers its own non-exported receiver for the payment result action. The receiver maps the
 * intent's status extra against PaymentStatus names to Success, Cancelled or Failed. The receiver
 * is unregistered when the collector stops.
 */
package com.galnevex.dalravex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import timber.log.Timber

object WeChatPayReceiver {

    fun registerPaymentResultFlow(context: Context): Flow<ShareResult> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing status, or one matching no PaymentStatus name, is ignored and emits
                // nothing.
                when (intent.getStringExtra("status")) {
                    PaymentStatus.SUCCESS.name -> {
                        Timber.d("支付成功")
                        trySend(ShareResult.Success)
                    }

                    PaymentStatus.CANCELLED.name -> {
                        Timber.d("支付取消")
                        trySend(ShareResult.Cancelled)
                    }

                    PaymentStatus.FAILURE.name -> {
                        // When the extras are absent, a failure falls back to error code -1 and a
                        // default unknown-error message.
                        val errorCode = intent.getIntExtra("error_code", -1)
                        val errorMessage = intent.getStringExtra("error_msg") ?: "未知错误"
                        Timber.d("支付失败: $errorMessage, 错误码: $errorCode")
                        trySend(ShareResult.Failed(errorMessage, errorCode))
                    }
                }
            }
        }

        val filter = IntentFilter("com.galnevex.dalravex.ACTION_PAYMENT_RESULT")

        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Suspends until the collector cancels, which keeps the receiver registered for the whole
        // life of the flow.
        this.awaitClose { context.unregisterReceiver(receiver) }
    }
}
