/*
 * Adapts PictureSelector's ImageEngine to Coil. Every load call goes to Coil's ImageView.load
 * extension, and only the bounded variant sets a size. Request pausing and resuming do nothing.
 */
package com.galnevex.dalravex.utils

import android.content.Context
import android.widget.ImageView
import coil3.load
import coil3.size.Size
import com.luck.picture.lib.engine.ImageEngine

/**
 * PictureSelector 的图片加载引擎：用 Coil 加载相册中的图片，尺寸默认取自 ImageView。
 */
class CoilImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        imageView.load(url)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        // Size(maxWidth, maxHeight) asks Coil to load at these bounds instead of deriving the size
        // from the view.
        imageView.load(url) { size(Size(maxWidth, maxHeight)) }
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        imageView.load(url)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        imageView.load(url)
    }

    // Coil 没有暂停、恢复请求的接口，列表滑动时照常加载
    override fun pauseRequests(context: Context) = Unit

    /**
     * Like pauseRequests, this is a no-op, kept only to satisfy the interface.
     */
    override fun resumeRequests(context: Context) = Unit
}
