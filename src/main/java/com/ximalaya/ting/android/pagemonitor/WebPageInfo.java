/*
 * Describes a web page by its starting URL, its current URL and the view showing it.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.view.View;

/**
 * webView的基础信息
 */
public interface WebPageInfo {

    /**
     * 初始url
     */
    String getOriginUrl();

    /**
     * webView当前url
     */
    String getUrl();

    View webView();


}
