// Stand-in for the maker's fork of the pull-to-refresh library (com.handmark.pulltorefresh; Maven Central has the
// original only as an apklib, without the fork's XmLoadingLayout):
// the header shown while pulling.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class LoadingLayout extends FrameLayout {
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                         TypedArray attrs) {
        super(context);
    }

    /**
     * Ignores the drawable; the library's LoadingLayout sets it as the header's image.
     */
    public void setLoadingDrawable(Drawable drawable) {
    }
}
