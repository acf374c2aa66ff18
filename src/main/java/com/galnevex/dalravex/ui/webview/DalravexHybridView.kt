package com.galnevex.dalravex.ui.webview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ximalaya.ting.android.hybridview.HybridAPI
import com.ximalaya.ting.android.hybridview.HybridContainerHelper
import com.ximalaya.ting.android.hybridview.HybridView
import com.ximalaya.ting.android.hybridview.IHybridContainer
import com.ximalaya.ting.android.hybridview.ILifeCycleListener
import com.ximalaya.ting.android.hybridview.NativeResponse
import com.ximalaya.ting.android.hybridview.view.TitleViewInterface
import jsbridge.XmJsBridge
import org.json.JSONObject

/**
 * 基于 HybridView 的增强容器。
 */
class DalravexHybridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PullToRefreshHybridView(context, attrs) {

    /**
     * Listeners the page registers through the container callbacks. Because this is a HashSet,
     * registering the same listener twice keeps one entry, and the iteration order is not fixed,
     * which matters when several listeners answer onBack.
     */
    private val lifeCycleListeners: MutableSet<ILifeCycleListener> = HashSet()
    /**
     * Assigned from refreshableView during init; every other method reaches the WebView through
     * this field.
     */
    private var hybridView: HybridView? = null
    /**
     * Only attach assigns this; while it is null, loadPage loads nothing and close does nothing.
     */
    private var fragment: Fragment? = null
    /**
     * Read by loadPage; while it is false, each loadPage with a fragment attached syncs cookies
     * before loading.
     */
    private var cookieSynced: Boolean = false
    /**
     * Receives each non-null page title from the chrome client installed in setupWebView.
     */
    var titleReceivedListener: StringResultCallback? = null

    private var currentUrl: String? = null
    /**
     * Written by loadPage before syncCookies reads it, so the cookie carries the token passed with
     * the current load.
     */
    private var authToken: String? = null
    private val TAG = "DalravexHybridView"

    private var pageCallback: IHybridContainer.PageCallback? = null

    init {
        // The pull gesture is turned off, so the base class only hosts the hybrid view.
        mode = com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED

        // Must be assigned before setupWebView runs, because setup reads hybridView for the cookie
        // policy, the clients and the bridges.
        hybridView = refreshableView
        hybridView?.let { setupWebView(it.webView) }
        hybridView?.configHybridUi(false)
    }

    private fun setupWebView(webView: WebView?) {
        webView?.let {
            try {
                // Removes these three interface names from the WebView before any bridge is added;
                // a failure is printed and setup continues.
                it.removeJavascriptInterface("searchBoxJavaBridge_")
                it.removeJavascriptInterface("accessibility")
                it.removeJavascriptInterface("accessibilityTraversal")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        webView?.settings?.apply {
            // Built from the agent string the WebView reports at this point, with a fixed token
            // added at the end; it is applied by setUserAgentString below.
            val customUserAgent = userAgentString + " kdtUnion_xting/1.2.2 "
            // Third-party cookies are accepted on this same WebView, so cookies from embedded
            // content of other hosts are kept.
            CookieManager.getInstance().setAcceptThirdPartyCookies(hybridView?.webView, true)
            try {
                // Lets media start without a tap; the try block means a throw here does not stop
                // the remaining settings.
                mediaPlaybackRequiresUserGesture = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setDomStorageEnabled(true)
            try {
                javaScriptEnabled = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            savePassword = false
            setUserAgentString(customUserAgent)
            javaScriptCanOpenWindowsAutomatically = true
            blockNetworkLoads = false
            allowFileAccess = true
            // Fixing text zoom at 100 percent keeps page text at the size the page itself sets.
            textZoom = 100
            // Together with overview mode, this lets pages honour a viewport meta tag and zooms
            // out pages without one to fit the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true

            webView.setDefaultFocusHighlightEnabled(false)

            hybridView?.apply {
                setThirdWebViewClient(object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        Log.d(TAG, "尝试加载URL: $url")
                        if (url?.startsWith("xting://") == true) {
                            Log.d(TAG, "检测到xting协议链接: $url")
                            return handleXtingLink(url)
                        }
                        // Every other URL goes to the default client, which lets the WebView load
                        // it itself.
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                })

                setThirdWebChromeClient(object : HybridView.ThirdWebChromeClient() {
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        super.onReceivedTitle(view, title)
                        // Null titles are skipped, so the listener only ever receives a non-null
                        // string.
                        title?.let {
                            Log.d(TAG, "接收到页面标题: $it")
                            titleReceivedListener?.onResult(it)
                        }
                    }
                })
            }
        }

        HybridAPI.getInstance()?.apply {
            initProviderOrActions()
        }
        hybridView?.webView?.let {
            // The monitor object is exposed to scripts only when the hybrid view provides one.
            if (hybridView?.getXmPageMonitor() != null) {
                it.addJavascriptInterface(hybridView!!.getXmPageMonitor(), "xmPageMonitor")
            }
        }
        // Exposes the bridge to page scripts under the name xmJsBridge; hybridView is non-null
        // here because init assigned it before calling setup.
        hybridView!!.webView.addJavascriptInterface(XmJsBridge(hybridView), "xmJsBridge")
    }

    fun attach(fragment: Fragment) {
        this.fragment = fragment
        fragment.lifecycle.addObserver(lifecycleObserver)
        // Page requests are routed to this class: new pages start from this view's context, back
        // goes to handleBack and close finishes the activity. Action calls return null, and async
        // calls, posted messages and ready events do nothing.
        hybridView?.attach(fragment, object : HybridContainerHelper.ContainerEventHandler {
            override fun startPage(intent: Intent?): NativeResponse {
                return this@DalravexHybridView.startPage(intent)
            }

            override fun startPageForResult(intent: Intent?, callback: IHybridContainer.PageCallback?) {
                this@DalravexHybridView.startPageForResult(intent, callback)
            }

            override fun back(onlyCallback: Boolean): Boolean {
                return handleBack(onlyCallback)
            }

            override fun backWithPageKey(onlyCallback: Boolean, pageKey: String?): Boolean {
                return handleBackWithPageKey(onlyCallback, pageKey)
            }

            override fun close() {
                this@DalravexHybridView.close()
            }

            // The whole pull-to-refresh container is reported as the content view, not the inner
            // hybrid view.
            override fun getContentView(): View = this@DalravexHybridView

            override fun onHybridActionCall(action: String?, params: JSONObject?): NativeResponse? {
                return null
            }

            override fun getTitleView(): TitleViewInterface? = null

            override fun registerLifeCycleListener(listener: ILifeCycleListener?) {
                // Null listeners are dropped, and duplicates collapse into one entry because the
                // set is a HashSet.
                listener?.let { lifeCycleListeners.add(it) }
            }

            override fun removeLifeCycleListener(listener: ILifeCycleListener?) {
                listener?.let { lifeCycleListeners.remove(it) }
            }

            // Returns the live set, so changes made through it affect what the observer and
            // tryGoBack see.
            override fun getLifeCycleListeners(): MutableSet<ILifeCycleListener> = lifeCycleListeners

            override fun onHybridActionAsyncCall(
                action: String?,
                params: JSONObject?,
                callback: HybridContainerHelper.AsyncCallback?
            ) {
            }

            override fun postMessage(action: String?) {}

            override fun jsReadyEvent(isReady: Boolean) {}
        })
    }

    /**
     * Maps the Fragment lifecycle onto listener calls. Resume sends onStart then onResume, pause
     * sends onPause then onStop, and destroy sends onDestroy, then destroys the view and empties
     * the set.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            try {
                // An exception from one listener ends the loop and skips the remaining listeners.
                // The exception is printed, and destroy and clear still run afterwards.
                lifeCycleListeners.forEach { it.onDestroy(hybridView) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            hybridView?.destroy()
            lifeCycleListeners.clear()
            super.onDestroy(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            try {
                // If any listener throws during onStart, no listener receives onResume in this
                // pass.
                lifeCycleListeners.forEach { it.onStart() }
                lifeCycleListeners.forEach { it.onResume() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onResume(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            try {
                lifeCycleListeners.forEach { it.onPause() }
                lifeCycleListeners.forEach { it.onStop() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onPause(owner)
        }
    }

    /**
     * Returns false when the back press was used inside the page, by a listener or by WebView
     * history. Returns true when nothing could go back and the hosting activity was finished.
     * Example: with one page of history, the first call goes back and returns false; the second
     * call finishes the activity and returns true.
     */
    fun handleBack(onlyCallback: Boolean): Boolean {
        if (tryGoBack(onlyCallback)) {
            return false
        }
        close()
        return true
    }

    fun handleBackWithPageKey(onlyCallback: Boolean, pageKey: String?): Boolean {
        return handleBack(onlyCallback)
    }

    fun close() {
        // Does nothing when no fragment is attached or the fragment has no activity.
        fragment?.activity?.finish()
    }

    /**
     * Returns true only when the hosting activity is a WebViewActivity and its handleXtingUri
     * returns true. Any other activity, a missing fragment or an exception gives false, and the
     * WebView then loads the URL itself.
     */
    fun handleXtingLink(url: String): Boolean {
        try {
            val activity = fragment?.requireActivity()
            if (activity is WebViewActivity) {
                return activity.handleXtingUri(url)
            } else {
                Log.e(TAG, "Activity不是WebViewActivity实例")
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理xting协议链接时出错: ${e.message}", e)
        }
        return false
    }

    fun tryGoBack(onlyCallback: Boolean): Boolean {
        // Listeners are asked only when onlyCallback is true. The first listener whose onBack
        // returns true ends the search, and with several listeners the order is the HashSet's.
        if (onlyCallback && lifeCycleListeners.isNotEmpty()) {
            for (listener in lifeCycleListeners) {
                if (listener.onBack()) {
                    return true
                }
            }
        }
        hybridView?.let {
            // Falls back to the WebView's own history; returns false if the hybrid view is null or
            // has nothing to go back to.
            if (it.isCanGoBack) {
                it.goBack()
                return true
            }
        }
        return false
    }

    /**
     * Always records the url and token, even when nothing is loaded; loading needs a non-empty url
     * and an attached fragment. Example: loadPage("", t) stores both values and returns without
     * touching the WebView.
     */
    fun loadPage(url: String, token: String?) {
        currentUrl = url
        authToken = token
        if (url.isNotEmpty() && fragment != null) {
            if (!cookieSynced) {
                // Cookies are synced before loadUrl, so the auth_token cookie is already set for
                // the first request.
                context?.let { syncCookies(it, currentUrl) }
            }
            try {
                hybridView?.loadUrl(url, null)
            } catch (e: Exception) {
                Log.e(TAG, "加载URL出错: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    fun syncCookies(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        try {
            val domain = Uri.parse(url).host ?: ""
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // No cookie is written when the token is null or empty, but accept-cookie and flush
            // still run.
            if (!authToken.isNullOrEmpty()) {
                cookieManager.setCookie(domain, "auth_token=$authToken")
            }
            // Writes the cookie manager's in-memory cookies to persistent storage.
            cookieManager.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTransparentBackground() {
        // Only the inner WebView becomes transparent; the container keeps its own background.
        hybridView?.webView?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun startPage(intent: Intent?): NativeResponse {
        // 검증 intent 할당되었는지
        if (intent == null) {
            // 실패 response 반환
            return NativeResponse.fail()
        }
        // Any exception from startActivity, such as no activity matching the intent, turns into a
        // fail response with code -1 and the exception message.
        return try {
            context.startActivity(intent)
            // 성공적으로 시작되면 성공 response 반환
            NativeResponse.success()
        } catch (e: Exception) {
            // 예외 발생 시 실패 response 반환
            NativeResponse.fail(-1, e.message)
        }
    }

    /**
     * Keeps the callback in pageCallback, then starts the page the same way startPage does; the
     * NativeResponse from startPage is not returned to the caller.
     */
    fun startPageForResult(intent: Intent?, callback: IHybridContainer.PageCallback?) {
        pageCallback = callback
        startPage(intent)
    }
}
