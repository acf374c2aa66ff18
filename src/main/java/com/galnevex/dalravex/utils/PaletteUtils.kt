/*
 * Turns a bitmap into one color: it picks a swatch from an asynchronously generated Palette and
 * blends it toward black by darken.
 */
package com.galnevex.dalravex.utils

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.palette.graphics.Palette

/**
 * 从图片中异步取主色，结果在主线程回调。
 * [preferDark] 时优先取深色柔和色，其次主色；[darken] 为向黑色混合的比例（0 不变暗）。
 * 没有可用色板时不回调。
 */
fun extractPaletteColor(
    bitmap: Bitmap,
    preferDark: Boolean = true,
    darken: Float = 0f,
    onColor: (Color) -> Unit
) {
    // 硬件位图无法读取像素，先复制为软件位图
    val source = if (bitmap.config == Bitmap.Config.HARDWARE) bitmap.copy(Bitmap.Config.ARGB_8888, false) else bitmap
    Palette.from(source).generate { palette ->
        val swatch = palette?.let { if (preferDark) it.darkMutedSwatch ?: it.dominantSwatch else it.dominantSwatch }
            ?: return@generate
        // For example, darken 0.3 gives 70% swatch color and 30% black, while 1 gives pure black.
        onColor(lerp(Color(swatch.rgb), Color.Black, darken))
    }
}
