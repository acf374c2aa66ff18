/*
 * Top-level shortcuts forward to CoilCacheManager on Dispatchers.Default, so callers need not name
 * the object; without an initialized loader they change nothing.
 */
package com.galnevex.dalravex.utils.coil

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 suspend fun clearAllCache() = withContext(Dispatchers.Default) {
    CoilCacheManager.clearAllCache()
}
 suspend fun clearCacheForUrl(url: String) = withContext(Dispatchers.Default) {
    CoilCacheManager.clearCacheForUrl(url)
}
 suspend fun preloadImage(context: Context, url: String): Boolean = withContext(Dispatchers.Default) {
    CoilCacheManager.preloadImage(context, url)
}
