/*
 * Shows a drawable resource through Coil and plays its animation only while playing is true. Each
 * change of playing swaps in a new random memory-cache key, and a pause also clears the memory
 * cache, so the request loads the image again instead of reusing the cached one. The repeat count
 * and the end callback are both chosen from playing.
 */
package com.galnevex.dalravex.ui.components

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import coil3.ImageLoader
import coil3.compose.AsyncImage
import coil3.gif.AnimatedImageDecoder
import coil3.gif.onAnimationEnd
import coil3.gif.repeatCount
import coil3.request.ImageRequest
import java.util.UUID

/**
 * 动态播放/暂停的WebP图像
 * @param resId 图片资源ID
 * @param playing 是否播放动画
 * @param modifier 修饰符
 * @param contentDescription 内容描述
 * @param repeatCount 重复次数，-1表示无限循环
 * @param onAnimationEnd 动画结束回调（仅在播放状态下触发）
 */
@Composable
fun WebpAnimationImage(
    resId: Int,
    playing: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    repeatCount: Int = -1,
    onAnimationEnd: () -> Unit = {}
) {
    val context = LocalContext.current
    
    // 使用一个唯一标识符来强制图像刷新
    val targetId = remember { mutableStateOf(UUID.randomUUID().toString()) }
    
    // 创建具有动画支持的ImageLoader
    val imageLoader = remember {
        // This is remembered with no keys, so the loader is built once for this composition
        // instance, using the context that was current at that time.
        ImageLoader.Builder(context)
            .components {
                // The animated decoder is registered only on API 28 (P) and higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(AnimatedImageDecoder.Factory())
                }
            }
            .build()
    }
    
    // 当播放状态变化时，强制重新创建图像
    DisposableEffect(playing) {
        // This runs after composition on the first pass and whenever playing changes. Writing
        // targetId causes a recomposition that uses the new cache key.
        if (playing) {
            // 当需要播放时，更新ID强制重新加载
            targetId.value = "playing_${UUID.randomUUID()}"
        } else {
            // 暂停时，清空内存缓存并更新ID
            imageLoader.memoryCache?.clear()
            // The cache is cleared before the key changes. This drops every entry in this loader's
            // memory cache, not only this image.
            targetId.value = "paused_${UUID.randomUUID()}"
        }
        
        // There is nothing to undo here; the effect is used only for its keyed run.
        onDispose { }
    }
    
    // 构建WebP图像请求
    val request = ImageRequest.Builder(context)
        .data(resId)
        .memoryCacheKey(targetId.value)
        .let {
            // Paused requests use repeat count 0 instead of the caller's value, for example -1.
            if (playing) it.repeatCount(repeatCount) else it.repeatCount(0)
        }
        .let {
            it.onAnimationEnd {
                // playing is the value captured when this request was built. So an end reported
                // for a paused request never reaches the caller.
                if (playing) {
                    onAnimationEnd()
                }
            }
        }
        .build()
    
    // 显示动画图像
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        imageLoader = imageLoader,
        modifier = modifier
    )
}
