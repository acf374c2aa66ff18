/*
 * Reads the channel from the provider on every call. Reading the holder's lateinit interceptor
 * before it is set throws.
 */
package com.galnevex.dalravex.data.api

/**
 * 为请求提供 "X-Channel" 渠道值。
 */
class ChannelInterceptor(private val channelProvider: ChannelProvider) {
    fun getChannelValue(): String = channelProvider.getChannel()
}

class ChannelInterceptorHolder {
    lateinit var interceptor: ChannelInterceptor
}
