/*
 * Holds process-wide state for sharing image notes to Xhs. init registers the app asynchronously
 * and installs a ShareCallback. The initialized flag flips only when RegisterCallback reports
 * success, and shareNote refuses to run until then. shareNote validates its input and app support
 * in order, builds an XhsNote and returns the SDK session ID. The outcome of a started share is
 * shown by ShareCallback, not by the per-call callback.
 */
package com.galnevex.dalravex.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import com.lorvodex.xhssharesdk.XhsShareSdkTools
import com.lorvodex.xhssharesdk.callback.XhsShareCallback
import com.lorvodex.xhssharesdk.core.XhsShareSdk
import com.lorvodex.xhssharesdk.model.config.XhsShareGlobalConfig
import com.lorvodex.xhssharesdk.model.sharedata.XhsImageInfo
import com.lorvodex.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.lorvodex.xhssharesdk.model.sharedata.XhsNote

/**
 * 小红书分享工具类
 */
object XhsShareUtils {


    /**
     * Written by RegisterCallback, which is why it is internal rather than private.
     */
    internal var initialized = false

    private var shareCallback: XhsShareCallback? = null

    /**
     * 初始化小红书分享SDK
     *
     * @param context Context对象
     * @param appKey 小红书开放平台申请的APP Key
     */
    fun init(context: Context, appKey: String, callback: ((Boolean, String) -> Unit)? = null) {
        // Repeated calls report success immediately without touching the SDK again.
        if (initialized) {
            Log.i("XhsShareUtils", "小红书分享SDK已经初始化")
            callback?.invoke(true, "小红书分享SDK已经初始化")
            return
        }
        
        // 使用回调式注册方法
        XhsShareSdk.registerApp(
            context, 
            appKey,
            XhsShareGlobalConfig().setEnableLog(true).setClearCacheWhenShareComplete(true),
            RegisterCallback(callback)
        )
        
        // 注册分享回调
        registerShareCallback(context)
    }

    /**
     * 注册分享回调
     */
    fun registerShareCallback(context: Context) {
        // 先清除旧回调
        XhsShareSdk.setShareCallback(null)
        
        // Each call replaces the previous ShareCallback, so toasts use the most recently passed
        // context.
        shareCallback = ShareCallback(context)
        
        XhsShareSdk.setShareCallback(shareCallback)
    }

    /**
     * 检查是否可以分享到小红书
     * @return 是否可分享的结果Pair，first为是否可分享，second为不可分享时的原因
     */
    fun checkShareSupport(context: Context): Pair<Boolean, String> {
        // Installation is checked first, so a missing app is reported before any version check
        // runs.
        if (!XhsShareSdkTools.isXhsInstalled(context)) {
            return Pair(false, "未安装小红书App")
        }
        
        val versionResult = XhsShareSdkTools.isSupportShareNote(context)
        return when (versionResult.checkResultCode) {
            // Code 0 maps to supported, -2 to a version that is too old and -1 to not installed.
            // Any other code passes the SDK's error message through.
            0 -> Pair(true, "支持分享")
            -2 -> Pair(false, "小红书版本过低，不支持分享")
            -1 -> Pair(false, "未安装小红书App")
            else -> Pair(false, "不支持分享: ${versionResult.errorMessage}")
        }
    }

    /**
     * 分享图文笔记到小红书
     *
     * @param context Context对象
     * @param title 笔记标题
     * @param content 笔记正文内容
     * @param imageUris 图片URI列表，至少1张
     * @param callback 分享结果回调
     * @return 分享会话ID
     */
    fun shareNote(
        context: Context,
        title: String?,
        content: String?,
        imageUris: List<Uri>,
        callback: ((Boolean, String) -> Unit)? = null
    ): String? {
        // Checks run in order: initialization, then a non-empty image list, then app support. Each
        // failure logs, calls back with the reason and returns null.
        if (!initialized) {
            Log.e("XhsShareUtils", "小红书分享SDK未初始化")
            callback?.invoke(false, "小红书分享SDK未初始化")
            return null
        }
        
        if (imageUris.isEmpty()) {
            Log.e("XhsShareUtils", "分享图文笔记至少需要1张图片")
            callback?.invoke(false, "分享图文笔记至少需要1张图片")
            return null
        }
        
        val (isSupport, reason) = checkShareSupport(context)
        if (!isSupport) {
            Log.e("XhsShareUtils", "无法分享到小红书: $reason")
            callback?.invoke(false, reason)
            return null
        }
        
        // Each Uri becomes one image resource, kept in the same order as the input list.
        val imageResources = imageUris.map { uri ->
            XhsImageResourceBean(uri)
        }
        
        val xhsNote = XhsNote().apply {
            setTitle(title)
            setContent(content)
            setImageInfo(XhsImageInfo(imageResources))
        }
        
        try {
            // 触发分享并返回会话ID
            val sessionId = XhsShareSdk.shareNote(context, xhsNote)
            
            // On success the callback is not invoked here; the session ID is the only immediate
            // result.
            return sessionId
        } catch (e: Exception) {
            Log.e("XhsShareUtils", "分享过程中发生异常: ${e.message}", e)
            callback?.invoke(false, "分享过程中发生异常: ${e.message}")
            return null
        }
    }
}
