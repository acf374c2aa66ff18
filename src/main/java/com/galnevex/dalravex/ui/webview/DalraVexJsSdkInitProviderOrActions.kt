/*
 * Registers the app's custom JS SDK providers for the hybrid WebView: when the base
 * JsSdkInitProviderOrActions is built with the application, the init block binds the "nav" and
 * "device" names to their provider classes.
 */
package com.galnevex.dalravex.ui.webview

import android.app.Application
import com.ximalaya.ting.android.hybridview.provider.JsSdkInitProviderOrActions
import com.galnevex.dalravex.ui.webview.provider.JsSdkDeviceProvider
import com.galnevex.dalravex.ui.webview.provider.JsSdkNavProvider
import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
class DalraVexJsSdkInitProviderOrActions(application: Application) : JsSdkInitProviderOrActions(application) {

    init {
        // 注册自定义 Provider
        addProvider("nav", JsSdkNavProvider::class.java)
        addProvider("device", JsSdkDeviceProvider::class.java)
    }
}
