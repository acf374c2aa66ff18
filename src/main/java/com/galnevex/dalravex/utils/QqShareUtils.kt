package com.galnevex.dalravex.utils

import Y2.c_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import b7.a_2

object QqShareUtils {

    private var qqApiHolder: c_2? = null

    fun init(context: Context, appId: String) {
        if (qqApiHolder == null) {
            qqApiHolder = c_2.f(
                appId,
                context,
                "${context.packageName}.provider"
            )
            c_2.m(true)
        }
    }

    fun getQqApi(activity: Activity): c_2? {
        if (qqApiHolder == null) {
            a_2.a.b("QQ分享功能未初始化，请先调用init方法")
        }
        return qqApiHolder
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        c_2.l(requestCode, resultCode, data, null)
    }

    fun shareImage(
        activity: Activity, 
        imagePath: String, 
        callback: (Boolean, String) -> Unit
    ): Boolean {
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
            qqApi.o(activity, params, QqShareListener(callback))
            return true
        } catch (e: Exception) {
            a_2.a.c(e, "分享图片到QQ失败")
            callback(false, "分享图片失败: ${e.message}")
            return false
        }
    }

    fun isQqInstalled(activity: Activity): Boolean {
        try {
            activity.packageManager.getPackageInfo("com.tencent.mobileqq", 0)
        } catch (e: Exception) {
            a_2.a.c(e, "QQ应用包检测失败")
            return false
        }
        return getQqApi(activity)?.j(activity) ?: false
    }
}
