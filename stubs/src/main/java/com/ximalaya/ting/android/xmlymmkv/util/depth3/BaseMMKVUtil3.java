// Stand-in for the maker's absent MMKV wrapper internals (xmlymmkv util.depth3.BaseMMKVUtil3): the
// registered stores by name, and the reads and writes of one store.
package com.ximalaya.ting.android.xmlymmkv.util.depth3;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.MmkvCache;

public abstract class BaseMMKVUtil3 {
    public static Map mmkvCache = new ConcurrentHashMap<String, MmkvCache>();
    public MmkvCache cache;

    public BaseMMKVUtil3(Context context) {
    }

    public static void registerCache(Context context, String mmkvTAG, String category) {
        mmkvCache.put(mmkvTAG, new MmkvCache(context, mmkvTAG));
    }

    public String getString(String key) {
        return cache.getString(key);
    }

    public void saveInt(String key, int value) {
        cache.putInt(key, value);
    }

    public int getInt(String key, int defValue) {
        return cache.getInt(key, defValue);
    }
}
