/*
 * Holds a size-bounded in-memory cache of entries next to a disk-backed store with its own limit.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.Context;
import android.util.LruCache;

public class CacheManager {
    public CacheStorage diskCache;
    public LruCache memoryCache;

    public CacheManager(Context context, int memoryCacheSize, int diskCacheSize) {
        this.diskCache = new CacheStorage(context, diskCacheSize);
        this.memoryCache = new LruCache<String, CacheContract.CacheEntry>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, CacheContract.CacheEntry value) {
                return value.size();
            }
        };
    }

}
