/*
 * Hooks into every response a Ktor client receives, logs its status and URL, and sorts it into
 * success, 401, other 4xx, 5xx or other. Only a 401 has side effects: an IO coroutine clears the
 * stored login state, then the main thread shows a toast and opens the login screen. The companion
 * object is the plugin: prepare returns whatever instance the Builder block assigned, and install
 * registers the hook. The response is always passed on unchanged, so this class only observes it.
 */
package com.galnevex.dalravex.data.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.deeplink.gotoLoginAfterLogout
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.util.AttributeKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

/**
 * HTTP状态码拦截器插件
 * 基于 Ktor 客户端插件机制实现，监听并处理 HTTP 响应状态码
 */
class HttpStatusInterceptor(
    private val userLocalDataSource: UserLocalDataSource,
    private val context: Context
) {
    
    companion object : HttpClientPlugin<HttpStatusInterceptor.Builder, HttpStatusInterceptor> {

        override val key = io.ktor.util.AttributeKey<HttpStatusInterceptor>("HttpStatusInterceptor")
        
        /**
         * The block must assign builder.interceptor; reading an unassigned lateinit property in
         * build throws, so the caller creates the instance with its data source and context.
         */
        override fun prepare(block: Builder.() -> Unit): HttpStatusInterceptor {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
        
        override fun install(plugin: HttpStatusInterceptor, scope: HttpClient) {
            // Runs in the After phase, once per received response. handleResponse finishes before
            // proceedWith hands the same response on. The 401 work is only launched, so it does
            // not delay the response.
            scope.receivePipeline.intercept(HttpReceivePipeline.Phases.After) { response ->
                plugin.handleResponse(response)
                proceedWith(response)
            }
        }
    }
    
    /**
     * Builder 类，用于安装插件
     */
    class Builder {
        lateinit var interceptor: HttpStatusInterceptor
        
        fun build(): HttpStatusInterceptor {
            return interceptor
        }
    }
    
    /**
     * Lets the 401 handling run outside the pipeline coroutine, so clearing stored login data does
     * not hold up the response.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Toasts and screen navigation must run on the main thread, and this handler posts work there
     * from the IO coroutine.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    /**
     * 处理响应
     */
    private suspend fun handleResponse(response: HttpResponse) {
        val statusCode = response.status.value
        val url = response.request.url.toString()
        
        Log.d("HttpStatusInterceptor", "HTTP状态码: $statusCode, URL: $url")
        
        // The first matching branch wins. Codes outside 200..599, such as 302 or 100, reach the
        // else branch and are logged as unknown.
        when {
            isSuccess(statusCode) -> onSuccess(statusCode, url)
            isUnauthorized(statusCode) -> onUnauthorized(statusCode, url)
            isClientError(statusCode) -> logClientError(statusCode, url)
            isServerError(statusCode) -> logServerError(statusCode, url)
            else -> logUnknownError(statusCode, url)
        }
    }
    
    /**
     * 成功处理
     */
    private fun onSuccess(statusCode: Int, url: String) {
        // 成功状态码不做处理
    }
    
    /**
     * 未授权处理
     */
    private fun onUnauthorized(statusCode: Int, url: String) {
        Log.w("HttpStatusInterceptor", "未授权访问 (401): $url")
        handleUnauthorized()
    }
    
    /**
     * 客户端错误处理
     */
    private fun logClientError(statusCode: Int, url: String) {
        when (statusCode) {
            403 -> {
                Log.w("HttpStatusInterceptor", "禁止访问 (403): $url")
            }
            404 -> {
                Log.w("HttpStatusInterceptor", "资源不存在 (404): $url")
            }
            else -> {
                Log.w("HttpStatusInterceptor", "客户端错误 ($statusCode): $url")
                val message = getClientErrorMessage(statusCode)
            }
        }
    }
    
    /**
     * 服务器错误处理
     */
    private fun logServerError(statusCode: Int, url: String) {
        Log.e("HttpStatusInterceptor", "服务器错误 ($statusCode): $url")
        val message = getServerErrorMessage(statusCode)
    }
    
    /**
     * 未知错误处理
     */
    private fun logUnknownError(statusCode: Int, url: String) {
        Log.e("HttpStatusInterceptor", "未知错误 ($statusCode): $url")
    }
    
    /**
     * 判断是否为客户端错误 (4xx)
     */
    private fun isClientError(statusCode: Int): Boolean {
        // 401 is left out so this range does not overlap isUnauthorized; 401 always takes the
        // unauthorized path.
        return statusCode in 400..499 && statusCode != 401
    }
    
    /**
     * 判断是否为服务器错误 (5xx)
     */
    private fun isServerError(statusCode: Int): Boolean {
        return statusCode in 500..599
    }
    
    /**
     * 判断是否为成功状态码 (2xx)
     */
    private fun isSuccess(statusCode: Int): Boolean {
        return statusCode in 200..299
    }
    
    /**
     * 判断是否为未授权状态码 (401)
     */
    private fun isUnauthorized(statusCode: Int): Boolean {
        return statusCode == 401
    }
    
    /**
     * 处理未授权状态 (401)
     */
    private fun handleUnauthorized() {
        // Every 401 response launches its own job, so several 401s arriving together each clear
        // the state and navigate.
        scope.launch {
            // This try covers only clearing the state and posting. Code inside the posted block
            // runs later on the main thread, outside it.
            try {
                // 清除用户凭证
                userLocalDataSource.clearLoginState()
                Log.d("HttpStatusInterceptor", "已清除用户凭证")
                
                // 提示并跳转到登录页面
                mainHandler.post {
                    postToast("登录已过期，请重新登录")
                    try {
                        gotoLoginAfterLogout(context)
                    } catch (e: Exception) {
                        Log.e("HttpStatusInterceptor", "跳转到登录页面失败: ${e.message}", e)
                    }
                }
            } catch (e: Exception) {
                Log.e("HttpStatusInterceptor", "处理未授权状态失败", e)
            }
        }
    }

    private fun postToast(message: String) {
        mainHandler.post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 获取客户端错误消息
     */
    private fun getClientErrorMessage(statusCode: Int): String {
        // Codes not listed fall back to a generic text with the code, e.g. 418 gives "客户端错误 (状态码:
        // 418)".
        return when (statusCode) {
            400 -> "请求参数错误"
            401 -> "未经授权，请重新登录"
            403 -> "权限不足，无法访问"
            404 -> "请求的资源不存在"
            408 -> "请求超时"
            409 -> "资源冲突"
            429 -> "请求过于频繁，请稍后再试"
            else -> "客户端错误 (状态码: $statusCode)"
        }
    }
    
    /**
     * 获取服务器错误消息
     */
    private fun getServerErrorMessage(statusCode: Int): String {
        // Any other 5xx falls back to a generic text with the code, e.g. 501 gives "服务器错误 (状态码:
        // 501)".
        return when (statusCode) {
            500 -> "服务器内部错误"
            502 -> "网关错误"
            503 -> "服务不可用"
            504 -> "网关超时"
            else -> "服务器错误 (状态码: $statusCode)"
        }
    }
}
