/*
 * Wraps a single QQ SDK instance for sharing local images. init must run first; shareImage then
 * checks that the instance exists and QQ is installed, and decodes the image to confirm it is
 * readable. After that it hands the path to shareToQQ with a QqShareListener. Early failures reach
 * the caller's callback directly, and later outcomes arrive through the listener. onActivityResult
 * forwards activity results to the SDK with no listener of its own.
 */
package com.galnevex.dalravex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import com.tencent.tauth.Tencent
import timber.log.Timber

object QqShareUtils {

    private var qqApiHolder: Tencent? = null

    fun init(context: Context, appId: String) {
        // Later calls are ignored, so the first appId and context passed in stay in use.
        if (qqApiHolder == null) {
            qqApiHolder = Tencent.createInstance(
                appId,
                context,
                "${context.packageName}.provider"
            )
            Tencent.setIsPermissionGranted(true)
        }
    }

    fun getQqApi(activity: Activity): Tencent? {
        if (qqApiHolder == null) {
            Timber.e("QQ分享功能未初始化，请先调用init方法")
        }
        return qqApiHolder
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

    fun shareImage(
        activity: Activity, 
        imagePath: String, 
        callback: (Boolean, String) -> Unit
    ): Boolean {
        // Returns true only when shareToQQ was called, and the real outcome then arrives through
        // the callback. Every false return has already invoked the callback with a reason.
        val qqApi = getQqApi(activity) ?: run {
            callback(false, "QQ分享功能未初始化")
            return false
        }
        
        if (!isQqInstalled(activity)) {
            callback(false, "QQ未安装")
            return false
        }
        
        try {
            // 确保图片文件存在
            val bitmap = BitmapFactory.decodeFile(imagePath)
            // The decoded bitmap only serves as a readability check; the file path, not the
            // bitmap, is what gets shared.
            if (bitmap == null) {
                callback(false, "图片加载失败")
                return false
            }
            
            // 准备分享参数
            val params = Bundle().apply {
                // 分享类型：图片分享
                putInt("req_type", 5)
                // 图片本地路径
                putString("imageLocalUrl", imagePath)
            }
            
            // 通过QQ API分享图片
            qqApi.shareToQQ(activity, params, QqShareListener(callback))
            return true
        } catch (e: Exception) {
            Timber.e(e, "分享图片到QQ失败")
            callback(false, "分享图片失败: ${e.message}")
            return false
        }
    }

    fun isQqInstalled(activity: Activity): Boolean {
        // The package lookup and the SDK's own installation check must both pass.
        try {
            activity.packageManager.getPackageInfo("com.tencent.mobileqq", 0)
        } catch (e: Exception) {
            Timber.e(e, "QQ应用包检测失败")
            return false
        }
        return getQqApi(activity)?.isQQInstalled(activity) ?: false
    }
}
