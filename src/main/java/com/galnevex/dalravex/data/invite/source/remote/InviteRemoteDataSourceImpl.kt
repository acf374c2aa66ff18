/*
 * Fetches invite info with a Ktor GET on the service base URL and decodes the body as ApiResponse
 * of InviteInfo; any exception is logged and turned into an error response.
 */
package com.galnevex.dalravex.data.invite.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.InviteInfo
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url

/**
 * 邀请远程数据源实现
 * 
 * 负责实现邀请相关的远程数据操作作用
 */

class InviteRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), InviteDataSource {

    /**
     * 获取邀请信息
     * @return 邀请信息，请求异常时返回失败响应
     */
    override suspend fun getInviteInfo(): ApiResponse<InviteInfo> {
        // Both the request and the body decoding are inside the try, so a decoding failure also
        // yields the error response.
        return try {
            val params = emptyMap<String, Any?>()
            apiService.client.get {
                url(apiService.baseUrl + "/user/invite/info")
                for ((key, value) in params) {
                    parameter(key, value)
                }
            }.body<ApiResponse<InviteInfo>>()
        } catch (e: Exception) {
            // The full stack trace goes to the debug log, while callers only get a fixed generic
            // message.
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }

}
