// Stand-in for the maker's fork of the pull-to-refresh library (com.handmark.pulltorefresh; Maven Central has the
// original only as an apklib, without the fork's XmLoadingLayout):
// a linear container that holds the refreshable view; pulling is off while the mode is DISABLED.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum Orientation { VERTICAL, HORIZONTAL }

    protected T mRefreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private LoadingLayout headerLayout;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * Reads no pull-to-refresh attributes from attrs, unlike the library, whose constructor takes
     * the mode and drawables from them.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    /** A mode that pulls from the start adds the header layout above the refreshable view. */
    public void setMode(Mode mode) {
        this.mode = mode;
        // Only a header is managed here; the library also adds a footer layout for PULL_FROM_END
        // and BOTH.
        boolean wantsHeader = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
        if (wantsHeader && headerLayout == null) {
            headerLayout = createLoadingLayout(getContext(), mode, null);
            addView(headerLayout, 0);
        } else if (!wantsHeader && headerLayout != null) {
            removeView(headerLayout);
            headerLayout = null;
        }
    }

    public LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
    }

    /**
     * Empty here; the library's onRefreshing shows the refreshing header or footer and scrolls to
     * it.
     */
    protected void onRefreshing(boolean doScroll) {
    }

    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        onPtrSaveInstanceState(bundle);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            onPtrRestoreInstanceState(bundle);
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
