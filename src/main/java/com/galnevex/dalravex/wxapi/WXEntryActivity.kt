/*
 * Receives WeChat SDK callbacks after a share or payment the app started. Each incoming intent is
 * handed to the SDK, which calls back onReq or onResp; payment results are rebroadcast inside the
 * app and share results are shown as a toast. The activity finishes after each callback and after
 * any error while handling an intent.
 */
package com.galnevex.dalravex.wxapi

import android.content.Intent
import android.os.Bundle
import app.metrics.WeChatManager
import logging.Logger2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import com.galnevex.dalravex.utils.showShortToast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 微信分享与支付结果回调
 */
@AndroidEntryPoint
class WXEntryActivity: Hilt_WXEntryActivity(), IWXAPIEventHandler {
    
    /**
     * Assigned in onCreate; onNewIntent relies on it being set already.
     */
    private lateinit var wxApi: IWXAPI

    @Inject
    lateinit var weChatManager: WeChatManager
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must follow super.onCreate, where Hilt injects weChatManager.
        wxApi = weChatManager.getWxApi()

        Logger2.log("share", "WXEntryActivity onCreate")
        
        try {
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            Logger2.log("share", "WXEntryActivity onCreate error ${e.message}")
            // An exception while parsing the intent closes the activity at once.
            finish()
        }
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent)

        Logger2.log("share", "WXEntryActivity onNewIntent")
        
        try {
            wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            Logger2.log("share", "WXEntryActivity onNewIntent ${e.message}")
            finish()
        }
    }
    
    override fun onReq(req: BaseReq) {
        Logger2.log("share", "WXEntryActivity onReq: $req")
        finish()
    }
    override fun onResp(resp: BaseResp) {
        Logger2.log("share", "WXEntryActivity onResp, type = ${resp.type}, errCode = ${resp.errCode}")
        
        when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                handlePaymentResponse(resp)
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                handleShareResponse(resp)
            }
            else -> {
                Logger2.log("share", "未知类型的微信回调: ${resp.type}")
            }
        }
        
        // Runs for every type, unknown ones included, once handling is done.
        finish()
    }

    private fun handlePaymentResponse(resp: BaseResp) {
        // Only ERR_OK and ERR_USER_CANCEL are told apart; every other code maps to FAILURE.
        val status = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> PaymentStatus.SUCCESS
            BaseResp.ErrCode.ERR_USER_CANCEL -> PaymentStatus.CANCELLED
            else -> PaymentStatus.FAILURE
        }
        
        // Broadcasts the status name together with the raw error code and message, so receivers
        // registered for this action get the payment result.
        val intent = Intent("com.galnevex.dalravex.ACTION_PAYMENT_RESULT").apply {
            putExtra("payment_type", "wechat")
            putExtra("status", status.name)
            putExtra("error_code", resp.errCode)
            putExtra("error_msg", resp.errStr)
        }
        sendBroadcast(intent)

        Logger2.log("share","微信支付结果: $status, 错误码: ${resp.errCode}, 错误信息: ${resp.errStr}")
    }

    private fun handleShareResponse(resp: BaseResp) {
        val resultMsg: String
        // resultMsg only feeds the log line; the user sees the toast text.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                resultMsg = "SUCCESS"
                showShortToast(this, "分享成功")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                resultMsg = "CANCEL"
                showShortToast(this, "取消分享")
            }
            else -> {
                resultMsg = "FAIL"
                showShortToast(this, "分享失败")
            }
        }

        Logger2.log("share", "微信分享结果: $resultMsg, 错误码: ${resp.errCode}, 错误信息: ${resp.errStr}")
    }


}
