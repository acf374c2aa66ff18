// Stand-in for the maker's fork of the pull-to-refresh library (com.handmark.pulltorefresh; Maven Central has the
// original only as an apklib, without the fork's XmLoadingLayout):
// the fork's header, inflated from getVerticalLayoutId().
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class XmLoadingLayout extends LoadingLayout {
    public XmLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                           TypedArray attrs) {
        super(context, mode, orientation, attrs);
        if (getVerticalLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getVerticalLayoutId(), this, true);
        }
    }

    public int getVerticalLayoutId() {
        return 0;
    }

    /** Colours the header's texts. */
    public void setAllViewColor(int color) {
        setTextColor(this, color);
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTextColor(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }
}
