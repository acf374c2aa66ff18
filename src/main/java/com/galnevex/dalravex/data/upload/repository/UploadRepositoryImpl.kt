/*
 * Turns an image URI into an upload. The URI is normalised first, then its bytes are read and a
 * display name is looked up, and all three results go to the remote data source inside the base
 * class's request builder. A file or scheme-less URI that points at an existing file is swapped
 * for a FileProvider content URI, so the later steps usually go through the ContentResolver. The
 * name lookup falls back to a generated name instead of failing, while byte loading throws on any
 * failure.
 */
package com.galnevex.dalravex.data.upload.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.content.FileProvider
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.upload.source.remote.UploadDataSource
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlinx.coroutines.flow.Flow

class UploadRepositoryImpl(
    private val context: Context,
    private val uploadDataSource: UploadDataSource
) : BaseRepository(), UploadRepository {
    private val logTag = "UploadRepositoryImpl"

    /**
     * The steps run in this order so that the name is read from the URI that prepareShareableUri
     * returns. A converted file URI therefore gets its name from the provider's DISPLAY_NAME
     * column, not from File.name.
     */
    override fun uploadImage(imageUri: Uri): Flow<Result<ApiResponse<String>>> {
        return request {
            // 1. 准备可直接读取的URI
            val shareableUri = prepareShareableUri(imageUri)

            // 2. 读取图片字节数组
            val fileBytes = loadImageBytes(shareableUri)

            // 3. 获取文件名
            val fileName = getDisplayName(shareableUri)

            // 4. 调用远程数据源上传
            uploadDataSource.uploadImage(fileBytes, fileName)
        }
    }

    /**
     * 获取文件显示名称
     *
     * @param uri 文件URI
     * @return 文件的显示名或生成的默认名
     */
    private fun getDisplayName(uri: Uri): String {
        // The fallback name uses the current milliseconds: a clock value of 12345 gives
        // image_12345.jpg. It is kept when there is no row, no DISPLAY_NAME column, a blank name
        // or an exception.
        val timestamp = System.currentTimeMillis()
        var result = "image_$timestamp.jpg" // 默认文件名

        try {
            when (uri.scheme) {
                "content" -> {
                    context.contentResolver.query(
                        uri, null, null, null, null
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (displayNameIndex != -1) {
                                val name = cursor.getString(displayNameIndex)
                                if (!name.isNullOrBlank()) {
                                    result = name
                                }
                            }
                        }
                    }
                }
                "file", null -> {
                    // A scheme-less URI is treated as a plain path, and a path to a missing file
                    // keeps the default name.
                    val path = uri.path
                    if (path != null) {
                        val file = File(path)
                        if (file.exists() && file.name.isNotBlank()) {
                            result = file.name
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures here are only logged, so a name is still returned.
            Log.e(logTag, "获取文件名失败", e)
        }

        return result
    }

    /**
     * 准备可直接访问的文件URI
     *
     * @param sourceUri 原始URI
     * @return 可共享的URI
     */
    private fun prepareShareableUri(sourceUri: Uri): Uri {
        try {
            return when {
                // Only an existing local file is converted. The authority must match a provider
                // declared as packageName.provider, or getUriForFile throws and the catch below
                // returns the original URI.
                sourceUri.scheme == "file" || sourceUri.scheme == null -> {
                    val path = sourceUri.path ?: return sourceUri
                    val file = File(path)
                    if (file.exists()) {
                        FileProvider.getUriForFile(
                            context, "${context.packageName}.provider", file
                        )
                    } else {
                        sourceUri
                    }
                }

                else -> sourceUri // content URI可以直接使用
            }
        } catch (e: Exception) {
            Log.e(logTag, "处理URI失败", e)
            return sourceUri
        }
    }

    /**
     * 读取图片字节
     *
     * @param uri 图片URI
     * @return 图片字节数组
     */
    private fun loadImageBytes(uri: Uri): ByteArray {
        try {
            // 尝试通过ContentResolver获取
            val inputStream = context.contentResolver.openInputStream(uri)
            // Returning inside use closes the stream before leaving. A null stream falls through
            // to the direct file read.
            inputStream?.use { stream -> return stream.readBytes() }

            // 备用方案：直接读取文件
            val path = uri.path
            // This fallback covers only file and scheme-less URIs. For any other scheme, a null
            // stream reaches the final throw.
            if ((uri.scheme == "file" || uri.scheme == null) && path != null) {
                return try {
                    val file = File(path)
                    if (file.exists()) {
                        FileInputStream(file).use { it.readBytes() }
                    } else {
                        throw FileNotFoundException(path)
                    }
                } catch (e: Exception) {
                    Log.e(logTag, "直接读取文件失败", e)
                    // The rethrown error is logged a second time by the outer catch before it
                    // reaches the caller.
                    throw e
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "读取图片数据失败", e)
            throw e
        }

        // Every failure path ends with an exception rather than an empty array, so the upload
        // is not called with zero bytes.
        throw FileNotFoundException("Cannot open $uri")
    }
}
