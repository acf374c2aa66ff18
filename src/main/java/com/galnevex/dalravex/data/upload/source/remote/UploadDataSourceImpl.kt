/*
 * Posts image bytes to the server's upload/image endpoint as a multipart form holding a single
 * MultipartFileBlock. The MIME type is derived by the API service from the file name, and the
 * reply is decoded as an ApiResponse carrying a string.
 */
package com.galnevex.dalravex.data.upload.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.api.MultipartFileBlock
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData

/**
 * 上传远程数据源实现类
 *
 * @property apiService API配置对象
 */
class UploadDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), UploadDataSource {

    override suspend fun uploadImage(
        fileBytes: ByteArray,
        fileName: String
    ): ApiResponse<String> {
        return try {
            val mimeType = apiService.getMimeType(fileName)
            val client = apiService.client

            val response = client.post("${apiService.baseUrl}/upload/image") {
                setBody(
                    MultiPartFormDataContent(
                        formData(
                            MultipartFileBlock(
                                fileBytes,
                                fileName,
                                mimeType
                            )
                        )
                    )
                )
            }

            // 解析响应
            response.body<ApiResponse<String>>()
        } catch (e: Exception) {
            // Any failure in building the request, making the call or decoding the body is logged
            // and turned into an error ApiResponse, so callers receive a value instead of an
            // exception.
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            // 返回错误响应
            ApiResponse.error(message = "网络请求失败")
        }
    }
}
