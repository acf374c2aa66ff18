/*
 * Pull-to-refresh container whose refreshable child is a HybridView and which pulls vertically
 * only. The library asks isReadyForPullStart and isReadyForPullEnd whether a pull may begin at the
 * top or the bottom. The save and restore hooks carry the inner web view's state in the same
 * bundle as the library's own state. createLoadingLayout builds each loading indicator as a
 * HybridLoadingLayout with its loading drawable set to null.
 */
package com.galnevex.dalravex.ui.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.XmLoadingLayout;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.galnevex.dalravex.IdRes;

/**
 * @Description 下拉刷新webview
 */
public class PullToRefreshHybridView extends PullToRefreshBase<HybridView> {
    public PullToRefreshHybridView(Context context) {
        super(context);
    }

    public PullToRefreshHybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public HybridView createRefreshableView(Context context, AttributeSet attrs) {
        final HybridView webContainer = new HybridView(context, attrs);
        // A fixed id lets other code find the web view container through IdRes.web_view.
        webContainer.setId(IdRes.web_view);
        return webContainer;
    }

    @Override
    public boolean isReadyForPullEnd() {
        if (mRefreshableView != null && mRefreshableView.getWebView() != null) {
            // The content height is multiplied by the web view's current scale and floored. For
            // example, a content height of 1000 at scale 1.5 gives 1500.
            float webViewContentHeight = (float) Math.floor((double) ((float) mRefreshableView.getWebView().getContentHeight() * mRefreshableView.getWebView().getScale()));

            // A pull at the bottom is allowed once the scroll offset reaches the scaled height
            // minus the view height. With 1500 of content and an 800-high view, any scrollY of 700
            // or more qualifies.
            if (mRefreshableView.getScrollY() >= webViewContentHeight - mRefreshableView.getHeight()) {
                return true;
            }
        }
        // Also returned when the container or its inner web view is missing, so no end pull can
        // start then.
        return false;
    }

    @Override
    public boolean isReadyForPullStart() {
        // A pull from the top is allowed only when the container's scroll offset is exactly zero.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    public void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);

        if (mRefreshableView != null && mRefreshableView.getWebView() != null) {
            // After the library has read its own state, the web view restores its back/forward
            // history from the same bundle.
            mRefreshableView.getWebView().restoreState(savedInstanceState);
        }
    }

    @Override
    public void onPtrSaveInstanceState(Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);

        if (mRefreshableView != null && mRefreshableView.getWebView() != null) {
            // The web view's history is written into the same bundle as the library's state, so
            // the restore hook can read both back.
            mRefreshableView.getWebView().saveState(saveState);
        }
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    public void onRefreshing(boolean doScroll) {
        // Always passes false, so entering the refreshing state never asks for a scroll, whatever
        // the caller passed.
        super.onRefreshing(false);
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // Any Throwable from the superclass call is caught and dropped, so this method does not
        // throw.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Throwable t) {
        }
    }

    @Override
    public LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // The orientation always comes from getPullToRefreshScrollDirection(), so every indicator
        // is built for vertical pulls.
        LoadingLayout layout = new HybridLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
        layout.setLoadingDrawable(null);
        return layout;
    }

    /**
     * 刷新头部所有视图的颜色
     */
    public void setAllHeaderViewColor(int color) {
        // Only a header that is an XmLoadingLayout is recoloured. With any other header type, or
        // with no header, the call does nothing.
        if (getHeaderLayout() != null && getHeaderLayout() instanceof XmLoadingLayout) {
            ((XmLoadingLayout) getHeaderLayout()).setAllViewColor(color);
        }
    }

}
