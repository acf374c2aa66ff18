// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// a frame holding the platform WebView, bound to a fragment and its container event handler.
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.pagemonitor.PageMonitor;

import java.util.Map;

public class HybridView extends FrameLayout {
    private final WebView webView;
    private final PageMonitor pageMonitor = new PageMonitor();
    private Fragment fragment;
    private HybridContainerHelper.ContainerEventHandler eventHandler;

    public static class ThirdWebChromeClient extends WebChromeClient {
    }

    public HybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    /** Whether the library draws its own title bar: the stand-in has none. */
    public void configHybridUi(boolean showTitle) {
    }

    public void setThirdWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setThirdWebChromeClient(ThirdWebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /** The page's load monitor, which the page's script reaches as "xmPageMonitor". */
    public PageMonitor getXmPageMonitor() {
        return pageMonitor;
    }

    public void attach(Fragment fragment, HybridContainerHelper.ContainerEventHandler eventHandler) {
        this.fragment = fragment;
        this.eventHandler = eventHandler;
    }

    /** The container that JS-SDK actions act on. */
    public IHybridContainer getContainer() {
        return new IHybridContainer() {
            @Override
            public void close() {
                if (eventHandler != null) eventHandler.close();
            }

            @Override
            public FragmentActivity getActivityContext() {
                return fragment != null ? fragment.getActivity() : null;
            }
        };
    }

    public boolean isCanGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (headers == null) webView.loadUrl(url); else webView.loadUrl(url, headers);
    }

    public void destroy() {
        removeView(webView);
        webView.destroy();
    }
}
