/*
 * Hosts a DalravexHybridView that loads a web page. Its URL, optional auth token and
 * transparent-background flag come from the fragment arguments read in onCreate. onViewCreated
 * attaches the view to this fragment, registers the fragment as title listener, then loads the
 * page. Received titles go to a hosting WebViewActivity. onDestroyView clears the listener.
 */
package com.galnevex.dalravex.ui.webview

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnevex.dalravex.R

class JsSdkHybridFragment :
    Fragment(),
    StringResultCallback {
    companion object {
        private const val ARG_AUTH_TOKEN = "arg_auth_token"
        private const val ARG_URL = "arg_url"
        private const val ARG_TRANSPARENT_BG = "arg_transparent_bg"
        private const val TAG = "JsSdkHybridFragment"
    }

    private var url: String? = null
    private var authToken: String? = null
    private var transparentBackground: Boolean = false
    private var hybridView: DalravexHybridView? = null

    /**
     * 实现StringResultCallback接口，接收标题回调
     * 当页面标题发生变化时，这个方法会被调用
     */
    override fun onResult(title: String) {
        Log.d(TAG, "Fragment接收到标题: $title")
        val activity = activity
        // Titles are dropped when the host is any other activity.
        if (activity is WebViewActivity) {
            activity.updateTitle(title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString(ARG_URL)
        authToken = arguments?.getString(ARG_AUTH_TOKEN)
        // Missing arguments or a missing key yield false.
        transparentBackground = arguments?.getBoolean(ARG_TRANSPARENT_BG) ?: false
        // Only the token's presence is logged, never its value.
        Log.d(TAG, "Fragment将加载URL: $url, AuthToken: ${if (authToken != null) "<redacted>" else null}...")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_js_sdk_hybrid, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        hybridView = view.findViewById(R.id.dalravex_hybrid_view)
        hybridView?.apply {
            attach(this@JsSdkHybridFragment)
            // 设置标题接收回调
            titleReceivedListener = this@JsSdkHybridFragment
        }
        // Applied before the page load below.
        if (transparentBackground) {
            hybridView?.setTransparentBackground()
        }
        // Nothing is loaded when the URL argument is absent. A null token is passed through
        // unchanged.
        url?.let { hybridView?.loadPage(it, authToken) }
    }

    override fun onDestroyView() {
        // Clearing the listener stops title callbacks from reaching this fragment once its view is
        // gone.
        hybridView?.titleReceivedListener = null
        super.onDestroyView()
    }
}
