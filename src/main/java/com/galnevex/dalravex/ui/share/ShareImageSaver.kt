/*
 * Turns a View or Bitmap into a JPEG under cacheDir/images and returns a FileProvider content Uri
 * with the authority packageName.provider. saveViewAsImage renders the view and hands the result
 * to saveBitmap, and any exception is printed and becomes null.
 */
package com.galnevex.dalravex.ui.share

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import java.io.File
import java.io.FileOutputStream

/**
 * 分享图片保存工具类
 */
object ShareImageSaver {
    
    /**
     * 将View转换为Bitmap并保存为图片文件
     * @param context 上下文
     * @param view 要截图的View
     * @return 保存的图片Uri，失败返回null
     */
    fun saveViewAsImage(context: Context, view: View): Uri? {
        return try {
            // drawToBitmap throws if the view is not laid out yet, so that case ends as null.
            val bitmap = view.drawToBitmap(Bitmap.Config.ARGB_8888)
            saveBitmap(context, bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 保存Bitmap为图片文件
     */
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String? = null): Uri? {
        return try {
            // Without a name, a millisecond timestamp is used. A given name is kept as is, and an
            // existing file with that name is overwritten.
            val fileName = fileName ?: "share_image_${System.currentTimeMillis()}.jpg"
            val imageDir = File(context.cacheDir, "images")
            imageDir.mkdirs()
            
            val imageFile = File(imageDir, fileName)
            // use closes the stream even if compress throws. Output is always JPEG at quality 95,
            // whatever extension the name has.
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            
            // 通过FileProvider获取安全的URI
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                imageFile
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
