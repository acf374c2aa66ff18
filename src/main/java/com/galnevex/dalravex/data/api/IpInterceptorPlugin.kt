/*
 * Ktor client plugin that adds an "ip" header to outgoing requests. The value comes from a
 * NetworkInfoProvider, which prepare takes from a holder the install block configures. In the
 * State phase, each request reads the value again and skips the header when it is empty.
 */
package com.galnevex.dalravex.data.api

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.util.AttributeKey

class IpInterceptorPlugin(
    private val interceptor: NetworkInfoProvider
) {
    companion object Plugin : HttpClientPlugin<NetworkInfoProviderHolder, IpInterceptorPlugin> {

        override val key: AttributeKey<IpInterceptorPlugin> = AttributeKey("IpInterceptorPlugin")

        override fun prepare(block: NetworkInfoProviderHolder.() -> Unit): IpInterceptorPlugin {
            val holder = NetworkInfoProviderHolder().apply(block)
            return IpInterceptorPlugin(holder.interceptor)
        }

        override fun install(plugin: IpInterceptorPlugin, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                val network = plugin.interceptor.getNetworkType()
                // An empty string means no "ip" header is sent for this request.
                if (network.isNotEmpty()) {
                    context.header("ip", network)
                }
            }
        }
    }
}
