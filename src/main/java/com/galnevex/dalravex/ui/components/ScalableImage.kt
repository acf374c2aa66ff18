/*
 * Draws a bitmap into the current drawing area with nine-slice scaling, so the border strips keep
 * their source pixel size while the middle strips stretch to fill the area. The composable and the
 * modifier extension both hand off to drawNinePatch. It compares the target size with the bitmap
 * size, picks one of four layouts and makes one drawBitmapRegion call per slice. drawBitmapRegion
 * maps each source rectangle onto a destination rectangle on the native Android canvas.
 * stretchRect is given in bitmap pixels and is never scaled.
 */
package com.galnevex.dalravex.ui.components

import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import kotlin.math.roundToInt

/**
 * 9-slice 缩放图片。
 */
@Composable
fun ScalableImage(
    bitmap: ImageBitmap,
    stretchRect: Rect,
    modifier: Modifier = Modifier,
) {
    // The drawing area is whatever size the modifier gives the canvas.
    Canvas(modifier = modifier) {
        drawNinePatch(bitmap, stretchRect)
    }
}

/**
 * 9-slice 绘制在 Canvas 中。
 *
 * @param bitmap     原始位图
 * @param stretchRect 定义可拉伸区域 (left/top/right/bottom 像素值，相对于原始 bitmap)
 */
private fun DrawScope.drawNinePatch(bitmap: ImageBitmap, stretchRect: Rect) {
    // size is the area of the current DrawScope in pixels.
    val nativeSize = size
    val bw = bitmap.width.toFloat()
    val bh = bitmap.height.toFloat()
    val dw = nativeSize.width
    val dh = nativeSize.height

    // 目标宽高都小于位图时，直接整体缩放
    if (dw < bw && dh < bh) {
        // When the target is smaller than the bitmap in both directions, no slicing is done and
        // the whole bitmap is scaled down, corners included. For example, a 100x80 bitmap drawn
        // into 50x40 fills 0..50 by 0..40.
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = 0f, top = 0f, right = bw, bottom = bh),
            dstRect = Rect(left = 0f, top = 0f, right = dw, bottom = dh)
        )
        return
    }

    val sl = stretchRect.left
    val st = stretchRect.top
    val sr = stretchRect.right
    val sb = stretchRect.bottom

    // 目标四条分界线
    val dl = sl
    // Keeps the right border at its source width bw - sr. For example, with bw=120, sr=100 and
    // dw=200, dr=180, so the right column spans 180..200, the same 20px as in the source.
    val dr = dw - (bw - sr)
    val dt = st
    // Keeps the bottom border at its source height bh - sb in the same way.
    val db = dh - (bh - sb)

    // This case is reached only when the width is smaller and the height is not. The full bitmap
    // width is squeezed into dw as three horizontal bands, and only the middle band stretches
    // vertically.
    if (dw < bw) {
        // 仅横向退化
        // 上
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = 0f, top = 0f, right = bw, bottom = st),
            dstRect = Rect(left = 0f, top = 0f, right = dw, bottom = dt)
        )
        // 中（垂直拉伸）
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = 0f, top = st, right = bw, bottom = sb),
            dstRect = Rect(left = 0f, top = dt, right = dw, bottom = db)
        )
        // 下
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = 0f, top = sb, right = bw, bottom = bh),
            dstRect = Rect(left = 0f, top = db, right = dw, bottom = dh)
        )
        return
    }

    // This case applies when the width fits but the height is smaller. Three full-height columns
    // are each scaled to dh, and only the middle column stretches horizontally.
    if (dh < bh) {
        // 仅纵向退化
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = 0f, top = 0f, right = sl, bottom = bh),
            dstRect = Rect(left = 0f, top = 0f, right = sl, bottom = dh)
        )
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = sl, top = 0f, right = sr, bottom = bh),
            dstRect = Rect(left = dl, top = 0f, right = dr, bottom = dh)
        )
        drawBitmapRegion(bitmap,
            srcRect = Rect(left = sr, top = 0f, right = bw, bottom = bh),
            dstRect = Rect(left = dr, top = 0f, right = dw, bottom = dh)
        )
        return
    }

    // 标准 9-slice（9 块）
    // 上一行：左、中（水平拉伸）、右
    drawBitmapRegion(bitmap, Rect(0f, 0f, sl, st), Rect(0f, 0f, dl, dt))
    drawBitmapRegion(bitmap, Rect(sl, 0f, sr, st), Rect(dl, 0f, dr, dt))
    drawBitmapRegion(bitmap, Rect(sr, 0f, bw, st), Rect(dr, 0f, dw, dt))

    // 中间一行：左列垂直拉伸、中心双向拉伸、右列垂直拉伸
    drawBitmapRegion(bitmap, Rect(0f, st, sl, sb), Rect(0f, dt, dl, db))
    // The center slice is the only one stretched in both directions.
    drawBitmapRegion(bitmap, Rect(sl, st, sr, sb), Rect(dl, dt, dr, db))
    drawBitmapRegion(bitmap, Rect(sr, st, bw, sb), Rect(dr, dt, dw, db))

    // 下一行：左、中（水平拉伸）、右
    drawBitmapRegion(bitmap, Rect(0f, sb, sl, bh), Rect(0f, db, dl, dh))
    drawBitmapRegion(bitmap, Rect(sl, sb, sr, bh), Rect(dl, db, dr, dh))
    drawBitmapRegion(bitmap, Rect(sr, sb, bw, bh), Rect(dr, db, dw, dh))
}

private fun DrawScope.drawBitmapRegion(
    bitmap: ImageBitmap,
    srcRect: Rect,
    dstRect: Rect,
) {
    drawIntoCanvas { canvas ->
        val nativeCanvas = canvas.nativeCanvas
        // android.graphics.Rect holds integers, so the source edges are rounded, while the
        // destination keeps fractional coordinates through RectF.
        val src = android.graphics.Rect(
            srcRect.left.roundToInt(), srcRect.top.roundToInt(),
            srcRect.right.roundToInt(), srcRect.bottom.roundToInt()
        )
        val dst = RectF(
            dstRect.left, dstRect.top,
            dstRect.right, dstRect.bottom
        )
        // A null Paint draws with default settings.
        nativeCanvas.drawBitmap(bitmap.asAndroidBitmap(), src, dst, null)
    }
}

// ─── Modifier 扩展：9-slice Bitmap 作为 Modifier 背景 ──────────────────────

/**
 * 设置 9-slice Bitmap 背景。
 *
 * 用法：
 * ```kotlin
 * Box(
 *     modifier = Modifier
 *         .size(200.dp, 100.dp)
 *         .ninePatchBehind(
 *             bitmap = bgBitmap,
 *             stretchRect = Rect(20f, 20f, 100f, 80f)
 *         )
 * ) { ... }
 * ```
 */
fun Modifier.ninePatchBehind(
    bitmap: ImageBitmap,
    stretchRect: Rect,
): Modifier = this.then(
    Modifier.drawBehind {
        // The slices are drawn behind the modified element's content and fill that element's draw
        // size.
        drawNinePatch(bitmap, stretchRect)
    }
)
