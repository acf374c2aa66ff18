/*
 * Single image upload for the UI. The data source below takes raw bytes and a file name instead of
 * a Uri.
 */
package com.galnevex.dalravex.data.upload.repository

import android.net.Uri
import com.galnevex.dalravex.data.model.ApiResponse
import kotlinx.coroutines.flow.Flow

interface UploadRepository {
    /**
     * Takes a Uri rather than a file path, and the result arrives through the Flow.
     */
    fun uploadImage(imageUri: Uri): Flow<Result<ApiResponse<String>>>
}
