/*
 * Reports the outcome of a started Xhs share to the user as short toasts and logs the details. It
 * keeps the given context for showing the toasts.
 */
package com.galnevex.dalravex.utils

import android.content.Context
import android.util.Log
import com.lorvodex.xhssharesdk.callback.XhsShareCallback

class ShareCallback(private val context: Context) : XhsShareCallback {
    override fun onSuccess(sessionId: String?) {
        Log.i("XhsShareUtils", "分享成功: sessionId=$sessionId")
        // A successful share is only visible here; the per-call callback passed to shareNote is
        // never invoked on success.
        showShortToast(context, "分享成功")
    }

    /**
     * Both error variants show the same generic toast. Only the logged details differ, and
     * onError2 carries both the new and the old error codes.
     */
    override fun onError(
        sessionId: String,
        errorCode: Int,
        errorMessage: String,
        throwable: Throwable?
    ) {
        Log.e(
            "XhsShareUtils",
            "分享失败(旧错误回调): sessionId=$sessionId, errorCode=$errorCode, errorMessage=$errorMessage, throwable=$throwable"
        )
        showShortToast(context, "分享失败")
    }

    override fun onError2(
        sessionId: String,
        newErrorCode: Int,
        oldErrorCode: Int,
        errorMessage: String,
        throwable: Throwable?
    ) {
        Log.e(
            "XhsShareUtils",
            "分享失败: sessionId=$sessionId, newErrorCode=$newErrorCode, oldErrorCode=$oldErrorCode, errorMessage=$errorMessage, throwable=$throwable"
        )
        showShortToast(context, "分享失败")
    }
}
