/*
 * Receives the Xhs SDK's registration outcome. It sets XhsShareUtils.initialized only on success
 * and forwards either result to the optional callback.
 */
package com.galnevex.dalravex.utils

import android.util.Log
import com.lorvodex.xhssharesdk.callback.XhsShareRegisterCallback

class RegisterCallback(private val callback: ((Boolean, String) -> Unit)?) : XhsShareRegisterCallback {
    override fun onSuccess() {
        Log.i("XhsShareUtils", "小红书分享SDK初始化成功")
        XhsShareUtils.initialized = true
        callback?.invoke(true, "初始化成功")
    }

    override fun onError(errorCode: Int, errorMessage: String, e: Exception?) {
        Log.e("XhsShareUtils", "小红书分享SDK初始化失败: errorCode=$errorCode, errorMessage=$errorMessage, exception=$e")
        // A failure leaves initialized false, so a later init call attempts registration again.
        callback?.invoke(false, "初始化失败: $errorMessage")
    }
}
