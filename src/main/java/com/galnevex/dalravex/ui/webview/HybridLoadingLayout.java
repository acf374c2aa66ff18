/*
 * Loading indicator for the pull-to-refresh web view. It keeps the behaviour of XmLoadingLayout
 * and only swaps in a layout resource from this project for vertical pulls.
 */
package com.galnevex.dalravex.ui.webview;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.compose.runtime.internal.StabilityInferred;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.XmLoadingLayout;
import com.galnevex.dalravex.LayoutIds;

@StabilityInferred(parameters=1)
public final class HybridLoadingLayout extends XmLoadingLayout {
    public HybridLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray typedArray) {
        super(context, mode, orientation, typedArray);
    }

    @Override
    public int getVerticalLayoutId() {
        // Supplies the vertical layout resource id in place of the one the superclass would use.
        return LayoutIds.hybrid_loading_layout;
    }
}
