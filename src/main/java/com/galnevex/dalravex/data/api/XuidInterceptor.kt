/*
 * Returns the provider's id, which may be null. Reading the holder's lateinit field before it is
 * assigned throws.
 */
package com.galnevex.dalravex.data.api

/**
 * 为请求提供 "deviceId" 设备标识。
 */
class XuidInterceptor(private val xuidProvider: XuidProvider) {
    fun getXuid(): String? = xuidProvider.getXuid()
}

class XuidInterceptorHolder {
    lateinit var interceptor: XuidInterceptor
}
