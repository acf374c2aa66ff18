/*
 * Uploads raw bytes under the given file name and returns the server envelope directly, with no
 * Result or Flow around it.
 */
package com.galnevex.dalravex.data.upload.source.remote

import com.galnevex.dalravex.data.model.ApiResponse

interface UploadDataSource {
    /**
     * Uploads one file; the data of a successful response is its URL.
     */
    suspend fun uploadImage(fileBytes: ByteArray, fileName: String): ApiResponse<String>
}
