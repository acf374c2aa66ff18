/*
 * getNetworkType returns the utility's getIpAddress2 value unchanged. Reading the holder's
 * lateinit field before it is assigned throws.
 */
package com.galnevex.dalravex.data.api

/**
 * 为请求提供 "ip" 头的值（本机 IP 地址）。
 */
class NetworkInfoProvider(private val networkUtil: com.galnevex.dalravex.utils.net.NetworkInfoProvider) {
    fun getNetworkType(): String = networkUtil.getIpAddress2()
}

class NetworkInfoProviderHolder {
    lateinit var interceptor: NetworkInfoProvider
}
