/*
 * Prepares a WebView by removing three named JavaScript interfaces, turning off saved passwords
 * and file access, and then enabling JavaScript. A null WebView skips everything, and null
 * settings skip the settings steps.
 */
package web.view;

import android.webkit.WebSettings;
import android.webkit.WebView;

import app.xuid.util.Logger2;

public abstract class WebViewUtils {

    public static void configure(WebView webView) {
        if (webView == null) {
            return;
        }
        // The interfaces are removed before any settings change, and this runs even when
        // getSettings returns null.
        removeJsInterfaces(webView);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            applySafeSettings(webSettings);
            enableJavaScript(webSettings);//启用js
        }

    }

    /**
     * 启用js
     */
    public static void enableJavaScript(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    public static void removeJsInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public static void applySafeSettings(WebSettings settings) {
        // If any setter throws, the exception is logged and the setters after it are not applied.
        try {
            settings.setSavePassword(false);
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
            Logger2.logException("WebViewUtils", e);
        }
    }
}
