/*
 * Gives the hybrid container's JS SDK fixed local answers instead of network calls. Every API-list
 * check succeeds at once, the script path is a fixed asset path, and a URL counts as internal when
 * its host has a fixed suffix. Static uploads do nothing, and action errors are printed to
 * standard output.
 */
package com.galnevex.dalravex.ui.webview

import android.net.Uri
import android.text.TextUtils
import com.ximalaya.ting.android.hybridview.IJsSdkCallback
import com.ximalaya.ting.android.hybridview.IJsSdkContainer
import com.ximalaya.ting.android.hybridview.IJsSdkNetworkAdapter
import com.ximalaya.ting.android.hybridview.NativeResponse
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult
import com.ximalaya.ting.android.hybridview.model.ConfigArgs

class JsSdkNetworkAdapterImpl : IJsSdkNetworkAdapter {
    override fun requestCheckJsSdkApiList(configArgs: ConfigArgs?, callback: IJsSdkCallback?) {
        // Always reports code 0 with "success", whatever configArgs holds; nothing happens if the
        // callback is null.
        callback?.onSuccess(AuthorizedResult(0, "success"))
    }

    override fun getAssetJsFilePath(): String {
        return "ya/ly.js"
    }

    override fun isInternalUrl(container: IJsSdkContainer, url: String): Boolean {
        if (!TextUtils.isEmpty(url)){
            val host = Uri.parse(url).host
            // Empty URLs and URLs without a host give false. Otherwise only the end of the host
            // string is compared, so the bare suffix and any host ending in it both count as
            // internal.
            return host?.endsWith("ximalaya.com")?:false
        }
        return false
    }

    override fun doStaticUpload(
        hybridContainer: IJsSdkContainer,
        appId: String,
        url: String,
        function: String,
        size: Long,
        nativeResponse: NativeResponse
    ) {

    }

    override fun postJsSdkActionError(modelName: String, errorInfo: String) {
        println("JSSDK Error: $modelName - $errorInfo")
    }
}
