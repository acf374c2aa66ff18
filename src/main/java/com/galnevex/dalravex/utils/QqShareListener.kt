/*
 * Adapts QQ SDK UI callbacks to a (success, message) lambda. Completion reports true, while errors
 * and cancellation report false with a message. Warnings are only logged and never reach the
 * callback.
 */
package com.galnevex.dalravex.utils

import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import timber.log.Timber

class QqShareListener(private val callback: (Boolean, String) -> Unit) : IUiListener {
    override fun onComplete(response: Any?) {
        Timber.d("QQ分享成功: $response")
        callback(true, "分享成功")
    }

    override fun onError(uiError: UiError?) {
        Timber.e("QQ分享失败: ${uiError?.errorMessage}")
        // A null error still produces a message, using the default unknown-error text.
        callback(false, "分享失败: ${uiError?.errorMessage ?: "未知错误"}")
    }

    override fun onCancel() {
        Timber.d("QQ分享取消")
        callback(false, "分享已取消")
    }

    override fun onWarning(code: Int) {
        Timber.w("QQ分享警告，code: $code")
    }
}
