package com.galnevex.dalravex.utils

import S.c_2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import b7.a_2
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object WeChatPayReceiver {

    fun registerPaymentResultFlow(context: Context): Flow<ShareResult> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.getStringExtra("result")) {
                    "success" -> {
                        a_2.a.a("支付成功")
                        trySend(ShareResult.Success)
                    }

                    "cancel" -> {
                        a_2.a.a("支付取消")
                        trySend(ShareResult.Cancelled)
                    }

                    "fail" -> {
                        val errorCode = intent.getIntExtra("errCode", -1)
                        val errorMessage = intent.getStringExtra("errStr") ?: "未知错误"
                        a_2.a.a("支付失败: $errorMessage, 错误码: $errorCode")
                        trySend(ShareResult.Failed(errorMessage, errorCode))
                    }
                }
            }
        }

        val filter = IntentFilter("com.galnevex.dalravex.ACTION_WECHAT_PAY_RESULT")

        c_2.i(context, receiver, filter, 4)

        this.awaitClose { context.unregisterReceiver(receiver) }
    }
}
