/*
 * Defines a Ktor client plugin that adds an X-Channel header to outgoing requests. prepare runs
 * the configuration block on a ChannelInterceptorHolder and wraps the interceptor that block
 * assigned. install then registers a request-pipeline step that asks that interceptor for the
 * current value on each request.
 */
package com.galnevex.dalravex.data.api

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.util.AttributeKey

/**
 * Channel Interceptor Plugin，用來注入"X-Channel" header 的 plugin。
 */
class ChannelInterceptorPlugin(private val interceptor: ChannelInterceptor) {

    companion object Plugin : HttpClientPlugin<ChannelInterceptorHolder, ChannelInterceptorPlugin> {
        override val key: AttributeKey<ChannelInterceptorPlugin> = AttributeKey("ChannelInterceptorPlugin")

        override fun install(plugin: ChannelInterceptorPlugin, scope: HttpClient) {
            // 添加請求攔截器
            scope.requestPipeline.intercept(HttpRequestPipeline.State) {
                // Any exception from the interceptor or the header call is logged as a warning,
                // and the request proceeds without the header.
                try {
                    val channelValue = plugin.interceptor.getChannelValue()
                    context.header("X-Channel", channelValue)
                } catch (e: Exception) {
                    // 記錄日誌但不影響請求
                    android.util.Log.w("ChannelInterceptorPlugin", "Failed to add channel header", e)
                }
            }
        }

        override fun prepare(block: ChannelInterceptorHolder.() -> Unit): ChannelInterceptorPlugin {
            val holder = ChannelInterceptorHolder()
            holder.block()
            return ChannelInterceptorPlugin(holder.interceptor)
        }
    }
}
