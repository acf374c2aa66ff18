// Stand-in for the maker's absent utility library (xmutil): Samsung device check.
package com.ximalaya.ting.android.xmutil;

import android.os.Build;

public class SamsungUtil {
    public static boolean checkSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
