/*
 * Ktor client plugin that adds a "deviceId" header to outgoing requests. The value comes from
 * XuidInterceptor.getXuid(), with the interceptor taken from a holder configured in prepare. In
 * the State phase, each request reads it again, and a null or empty value leaves the header off.
 */
package com.galnevex.dalravex.data.api

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.util.AttributeKey

class XuidInterceptorPlugin(
    private val interceptor: XuidInterceptor
) {
    companion object Plugin : HttpClientPlugin<XuidInterceptorHolder, XuidInterceptorPlugin> {

        override val key: AttributeKey<XuidInterceptorPlugin> = AttributeKey("XuidInterceptorPlugin")

        override fun prepare(block: XuidInterceptorHolder.() -> Unit): XuidInterceptorPlugin {
            val holder = XuidInterceptorHolder().apply(block)
            return XuidInterceptorPlugin(holder.interceptor)
        }

        override fun install(plugin: XuidInterceptorPlugin, scope: HttpClient) {
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                val xuid = plugin.interceptor.getXuid()
                // A null or empty value means no "deviceId" header is sent for this request.
                if (!xuid.isNullOrEmpty()) {
                    context.header("deviceId", xuid)
                }
            }
        }
    }
}
