/*
 * Holds the shared Ktor client and derives the server address. baseUrl is a getter, so it rereads
 * the system property on every access and a change applies to the next request. getMimeType falls
 * back to application/octet-stream when the file name's extension is not recognised.
 */
package com.galnevex.dalravex.data.api

import com.galnevex.dalravex.data.debug.DebugManager
import io.ktor.client.HttpClient
import java.net.URLConnection

/**
 * HTTP 接口入口：共享的 Ktor 客户端与服务端地址。各接口路径拼在 baseUrl 之后。
 */
class ApiService(val client: HttpClient, private val debugManager: DebugManager) {

    /**
     * 服务端地址（不带末尾斜杠），取系统属性 [BASE_URL_PROPERTY]，未设置时用 [DEFAULT_BASE_URL]。
     */
    val baseUrl: String
        get() = (System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL).trimEnd('/')

    /**
     * 按文件扩展名给出上传时的 Content-Type。
     */
    fun getMimeType(fileName: String): String =
        URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"

    companion object {
        const val BASE_URL_PROPERTY = "dalravex.api.baseUrl"
        const val DEFAULT_BASE_URL = "http://localhost:8080"
    }
}
