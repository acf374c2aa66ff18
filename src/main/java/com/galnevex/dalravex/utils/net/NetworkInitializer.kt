/*
 * Builds an HttpConfig that pairs a cookie listener bound to this initializer and a callback
 * backed by the local user data source with the injected OkHttpClient, then passes it to the
 * AppContextHolder instance for this context.
 */
package com.galnevex.dalravex.utils.net

import android.content.Context
import netconfig.HttpConfig
import okhttp3.OkHttpClient
import netcore.AppContextHolder
import userdata.UserLocalDataSource

class NetworkInitializer(
    private val context: Context,
    private val okHttpClient: OkHttpClient, 
    private val userLocalDataSource: UserLocalDataSource
) {

    fun init() {
        val builder = HttpConfig.Builder()
            .cookieListener(CookieListenerAdapter(this))
            .httpCallback(UserDataCallback(userLocalDataSource))
            .okHttpClient(okHttpClient)
        val config = builder.build()
        AppContextHolder.getInstance(context).init(config)
    }
}
