// Stand-in for the maker's absent utility library (xmutil): tablet check by screen size class.
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.res.Configuration;

public class PadAdaptUtil {
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
