// Stand-in for the maker's absent utility library (xmutil): the app's default SharedPreferences.
package com.ximalaya.ting.android.xmutil.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) instance = new SharedPreferencesUtil(context.getApplicationContext());
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }
}
