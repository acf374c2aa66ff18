/*
 * Process-wide app and device values: a fixed version name and its four-part form, the system user
 * agent, a streaming sample interval, a launch counter, a started-read flag, and the status bar
 * height.
 */
package com.galnevex.dalravex.utils

import android.annotation.SuppressLint
import android.content.Context

object DeviceUtil {
    private const val VERSION_NAME = "1.2.2"

    /** 流式消息刷新界面的采样间隔（毫秒） */
    private const val STREAMING_SAMPLE_RATE_MS = 100L

    /** 启动次数，启动时从本地读取后缓存在这里 */
    var launchCount = 0

    /** 是否已读取过启动参数 */
    @Volatile
    var isStartRead = false
        private set

    /**
     * This is the only writer of isStartRead. The volatile field makes the write visible to other
     * threads.
     */
    fun setHasReadStart(read: Boolean) {
        isStartRead = read
    }

    /** 四段版本号，如 1.2.2 → 1.2.2.0 */
    fun getVersionFour(): String = (VERSION_NAME.split(".") + List(4) { "0" }).take(4).joinToString(".")

    /**
     * The http.agent property may be unset, and orEmpty turns that null into an empty string.
     */
    fun getSystemUserAgent(): String = System.getProperty("http.agent").orEmpty()

    fun getStreamingSampleRate(): Long = STREAMING_SAMPLE_RATE_MS

    /** 状态栏高度（px），取不到时为 0 */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getStatusBarHeight(context: Context): Int {
        // This looks up the platform dimen by name. An id of 0 means the resource was not found.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
