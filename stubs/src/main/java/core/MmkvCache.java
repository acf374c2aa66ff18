// Stand-in for the maker's absent MMKV wrapper internals (core.MmkvCache, over the native MMKV
// library): one named key-value store, kept here in SharedPreferences.
package core;

import android.content.Context;
import android.content.SharedPreferences;

public class MmkvCache {
    private final SharedPreferences store;

    public MmkvCache(Context context, String name) {
        store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return store.getString(key, null);
    }

    public void putInt(String key, int value) {
        store.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return store.getInt(key, defValue);
    }
}
