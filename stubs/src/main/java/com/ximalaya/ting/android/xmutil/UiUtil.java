// Stand-in for the maker's absent utility library (xmutil): UiUtil, sizes from the system display
// metrics (no context needed).
package com.ximalaya.ting.android.xmutil;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UiUtil {
    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
