/*
 * Keeps one Coil ImageLoader in a process-wide field, which initialize must build before
 * requireImageLoader is called, or that call throws. The clearing and preload functions switch to
 * Dispatchers.Default. While the loader is still unset they do nothing, and preload returns false.
 * The builder creates both caches lazily from the context passed on the first initialization.
 */
package com.galnevex.dalravex.utils.coil

import android.content.Context
import android.util.Log
import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Path.Companion.toOkioPath

/**
 * ImageLoader 全局配置管理器
 */
 object CoilCacheManager {
    /**
     * Null until initialize runs; every other member reads it.
     */
    private var imageLoader: ImageLoader? = null

    
    /**
     * 初始化 ImageLoader
     */
     fun initialize(context: Context) {
        // Later calls keep the first loader and ignore their own context.
        if (imageLoader == null) {
            imageLoader = ImageLoader.Builder(context)
                .memoryCache { createMemoryCache(context) }
                .diskCache { createDiskCache(context) }
                .build()
        }
    }
    
    /**
     * 创建内存缓存配置
     */
    private fun createMemoryCache(context: Context): MemoryCache {
        return MemoryCache.Builder()
            .maxSizePercent(context, 0.25) // 使用 25% 可用内存
            .build()
    }
    
    /**
     * 创建磁盘缓存配置
     */
    private fun createDiskCache(context: Context): DiskCache {
        // The folder sits inside the app cache directory, so the system may also reclaim it.
        val cacheDir = context.cacheDir.resolve("image_cache")
        return DiskCache.Builder()
            .directory(cacheDir.toOkioPath())
            .maxSizePercent(0.02) // 使用 2% 可用磁盘空间
            .build()
    }
    
    /**
     * 获取 ImageLoader 实例
     * @throws IllegalStateException 如果 ImageLoader 未初始化
     */
     fun requireImageLoader(): ImageLoader {
        return imageLoader ?: throw IllegalStateException("ImageLoader not initialized")
    }
    
    /**
     * 清除所有缓存
     */
     suspend fun clearAllCache() =
        withContext(Dispatchers.Default) {
            // Calling run on a null loader skips both clears.
            imageLoader?.run {
                memoryCache?.clear()
                diskCache?.clear()
            }
        }
    
    /**
     * 清除指定 URL 的缓存
     */
     suspend fun clearCacheForUrl(url: String) =
        withContext(Dispatchers.Default) {
            imageLoader?.run {
                // This call keys both caches by the bare URL string.
                memoryCache?.remove(MemoryCache.Key(url))
                diskCache?.remove(url)
            }
        }
    
    /**
     * 预加载图片
     * 返回预加载是否成功
     */
     suspend fun preloadImage(context: Context, url: String): Boolean {
        return withContext(Dispatchers.Default) {
            // Without a loader this returns false and sends no request.
            val loader = imageLoader ?: return@withContext false
            
            val request = ImageRequest.Builder(context)
                .data(url)
                .build()
            
            try {
                val result = loader.execute(request)
                // Any result that is not a success, such as an error result, counts as a failed
                // preload. Thrown exceptions are logged with their stack trace.
                result is SuccessResult
            } catch (e: Exception) {
                LogModule.Coil.warn("预加载图片(${url}) 失败: ${Log.getStackTraceString(e)}")
                false
            }
        }
    }
}
