package dev.chrisbanes.haze;

import android.os.Build;

public abstract class h_2 {

    // True on Android 12 (API 31) and newer
    public static final boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

}
