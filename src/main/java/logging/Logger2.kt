/*
 * Sends debug lines under the caller's tag, and errors under a fixed tag, to Logcat.
 */
package logging

import android.util.Log

/**
 * 简单日志：按标签写到 Logcat（分享、支付回调与基础 Activity 使用）
 */
object Logger2 {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logE(msg: String) {
        Log.e("Logger2", msg)
    }
}
