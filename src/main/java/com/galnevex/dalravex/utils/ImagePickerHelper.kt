/*
 * Wraps PictureSelector launches for picking images. The three pick functions call launchPicker
 * with different options, and launchPicker builds a styled selection model and registers
 * PickResultListener. The deliver functions then turn the listener's LocalMedia list into Uri
 * values through resolveUri. Cancellation and launch failures both come back as an empty list, so
 * callers still get null or an empty list. When compression is on, ImageCompressEngine hands the
 * images to Luban and reports each output path back to the selector.
 */
package com.galnevex.dalravex.utils

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.galnevex.dalravex.AppResources
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

/**
 * 图片选择器工具类
 *
 * 封装 PictureSelector 图库的启动与结果处理，支持：
 * - 单选 / 多选 / 头像 三种模式
 * - 鸿蒙 / 华为平台相机兼容处理
 * - 通过回调统一返回 Uri / List<Uri>
 */
object ImagePickerHelper {

    /**
     * 选择单张图片
     */
    fun pickSingleImage(activity: FragmentActivity, callback: (Uri?) -> Unit) {
        // Direct return in single mode ends selection as soon as one image is chosen; an empty or
        // cancelled result is reported to the caller as null.
        launchPicker(activity, isDisplayCamera = true, showCropBox = true, aspectRatio = 1f to 1f, maxSelectNum = 1, isDirectReturnSingle = true) { result ->
            deliverFirstResult(callback, result)
        }
    }

    /**
     * 选择头像图片（比例 1:1）
     */
    fun pickAvatarImage(activity: FragmentActivity, callback: (Uri?) -> Unit) {
        // Same options as a single pick plus ImageCompressEngine, so the resolved Uri may come
        // from the compressed output rather than the original file.
        launchPicker(activity, isDisplayCamera = true, showCropBox = true, aspectRatio = 1f to 1f, enableCompress = true, maxSelectNum = 1, isDirectReturnSingle = true) { result ->
            deliverFirstUri(callback, result)
        }
    }

    /**
     * 选择多张图片
     */
    fun pickMultipleImages(
        activity: FragmentActivity,
        maxSelectNum: Int,
        callback: (List<Uri>) -> Unit
    ) {
        // No crop box and no aspect ratio are set here; an empty or cancelled result reaches the
        // caller as an empty list.
        launchPicker(
            activity,
            maxSelectNum = maxSelectNum,
            isDisplayCamera = true,
            showCropBox = false,
            isDirectReturnSingle = false
        ) { result ->
            deliverUriList(callback, result)
        }
    }

    /**
     * 启动图片选择器并分发选择结果
     */
    fun launchPicker(
        activity: FragmentActivity,
        isDisplayCamera: Boolean = true,
        showCropBox: Boolean = false,
        aspectRatio: Pair<Float, Float>? = null,
        enableCompress: Boolean = false,
        maxSelectNum: Int = 1,
        isDirectReturnSingle: Boolean = false,
        callback: (ArrayList<LocalMedia>) -> Unit
    ) {
        val selectorStyle = PictureSelectorStyle().apply {
            // 标题栏样式配置
            titleBarStyle = TitleBarStyle().apply {
                titleBackgroundColor = Color.parseColor("#FFFFFF")
                titleTextColor = Color.parseColor("#333333")
                titleCancelTextColor = Color.parseColor("#333333")
            }

            // 图片列表样式配置
            selectMainStyle = SelectMainStyle().apply {
                selectBackground = AppResources.ic_default_avater
                mainListBackgroundColor = Color.parseColor("#FFFFFF")
            }

            // 底部栏样式配置
            bottomBarStyle = BottomNavBarStyle().apply {
                bottomPreviewSelectTextColor = Color.parseColor("#333333")
                bottomSelectNumTextColor = Color.parseColor("#333333")
            }
        }

        // Checked once per launch; its result only decides whether the extra camera settings in
        // the apply block below are added.
        val isHarmony = isHuaweiDevice()

        // The selection mode follows maxSelectNum: for example, 9 gives MULTIPLE with a limit of
        // 9, while 1 or less gives SINGLE.
        val pictureSelectionModel = PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(CoilImageEngine())
            .setSelectionMode(if (maxSelectNum > 1) SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE)
            .setMaxSelectNum(maxSelectNum)
            .isDisplayCamera(isDisplayCamera)
            .isDirectReturnSingle(isDirectReturnSingle)
            .isPreviewImage(true)
            .isPreviewFullScreenMode(true)
            .isPreviewZoomEffect(true)
            .setLanguage(0)
            .setSelectorUIStyle(selectorStyle)
            .apply {
                // 配置压缩引擎
                if (enableCompress) setCompressEngine(ImageCompressEngine())

                // 华为平台适配
                if (isHarmony) {
                    // 华为平台相机配置
                    isCameraForegroundService(true)
                    setCameraInterceptListener(null)
                    setCameraImageFormat(".jpeg")
                    setCameraImageFormatForQ(".jpeg")
                }
            }

        // forResult opens the selector. If it throws, the error is logged, a toast shows the
        // message, and the callback gets an empty list, so callers still receive null or an empty
        // result.
        try {
            pictureSelectionModel.forResult(PickResultListener(callback))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "启动相机失败：${e.message}", Toast.LENGTH_SHORT).show()
            callback(arrayListOf())
        }
    }

    /**
     * Reports only the first selected item. Its Uri can itself be null when resolveUri finds no
     * usable path.
     */
    private fun deliverFirstResult(
        callback: (Uri?) -> Unit,
        result: ArrayList<LocalMedia>
    ) {
        if (result.isNotEmpty()) {
            callback.invoke(resolveUri(result[0]))
        } else {
            callback.invoke(null)
        }
    }

    private fun deliverUriList(
        callback: (List<Uri>) -> Unit,
        result: ArrayList<LocalMedia>
    ) {
        val list = mutableListOf<Uri>()
        // Items that cannot be resolved are dropped, so the list can be shorter than the
        // selection: three picks with one unresolvable item give two Uris.
        result.forEach { media ->
            resolveUri(media)?.let { list.add(it) }
        }
        callback.invoke(list)
    }

    private fun deliverFirstUri(
        callback: (Uri?) -> Unit,
        result: ArrayList<LocalMedia>
    ) {
        if (result.isNotEmpty()) {
            callback.invoke(resolveUri(result[0]))
        } else {
            callback.invoke(null)
        }
    }

    /**
     * 解析 LocalMedia 中的可用 Uri
     */
    fun resolveUri(media: LocalMedia): Uri? {
        // availablePath is tried first; when it is null, empty or fails to parse, the fixed
        // fallback order below is used instead.
        try {
            val uri = media.availablePath
            if (!uri.isNullOrEmpty()) {
                return Uri.parse(uri)
            }
        } catch (e: Exception) {
            // 解析失败时改用下面的候选路径
        }

        // The first non-empty field wins. With cutPath null and compressPath "/a.jpg", the result
        // parses "/a.jpg" even if later fields are set. If all six fields are null or empty, the
        // function returns null.
        val path = listOf(
            media.cutPath,
            media.compressPath,
            media.sandboxPath,
            media.originalPath,
            media.realPath,
            media.path
        ).firstOrNull { !it.isNullOrEmpty() } ?: return null

        return try {
            Uri.parse(path)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 通过反射获取系统属性
     */
    fun getSystemProperty(key: String, defaultValue: String): String {
        // SystemProperties is reached by reflection through its get(String, String) method. Any
        // failure, such as the class or method being unavailable, is logged and returns
        // defaultValue.
        return try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getMethod("get", String::class.java, String::class.java)
            method.invoke(null, key, defaultValue) as String
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }
    }

    /**
     * 判断当前是否为华为平台
     */
    fun isHuaweiDevice(): Boolean {
        return try {
            // A missing property gives the default, which matches neither substring, so the check
            // is false; both substring matches ignore case.
            val sysCode = getSystemProperty("hw_sc.build_characteristics", "")
            sysCode.contains("harmony", ignoreCase = true) ||
                    sysCode.contains("huawei", ignoreCase = true)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 图片选择结果回调监听器
     */
    private class PickResultListener(
        private val callback: (ArrayList<LocalMedia>) -> Unit
    ) : OnResultCallbackListener<LocalMedia> {
        /**
         * A cancel is reported as an empty list, which each deliver function turns into null or an
         * empty list for the caller.
         */
        override fun onCancel() {
            callback(arrayListOf())
        }

        override fun onResult(result: ArrayList<LocalMedia>) {
            callback(result)
        }
    }

    /**
     * 图片压缩引擎实现
     */
    private class ImageCompressEngine : CompressFileEngine {
        override fun onStartCompress(
            context: Context,
            source: ArrayList<Uri>,
            listener: OnKeyValueResultCallbackListener?
        ) {
            // Every source Uri is compressed into the app-specific external Pictures directory.
            // ignoreBy(100) sets Luban's size threshold, in KB, below which an image is left
            // uncompressed.
            Luban.with(context)
                .load(source)
                .ignoreBy(100)
                .setTargetDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath)
                .setCompressListener(CompressResultListener(listener))
                .launch()
        }

        class CompressResultListener(
            private val listener: OnKeyValueResultCallbackListener?
        ) : OnNewCompressListener {
            override fun onStart() = Unit

            // 压缩成功，回传压缩后文件路径
            override fun onSuccess(source: String, compressFile: File) {
                // The key is the source string and the value is the compressed file's absolute
                // path, so the selector can match each output to its input.
                listener?.onCallback(source, compressFile.absolutePath)
            }

            // 压缩失败，回传 null
            override fun onError(source: String, e: Throwable) {
                // A failure sends null as the path for that source. With a null listener, both
                // this branch and onSuccess do nothing.
                listener?.onCallback(source, null)
            }
        }
    }
}
