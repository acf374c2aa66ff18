/*
 * Declares the suspend identity calls: a query returning IdentitySettingDto by id, and an update
 * where only id and name are required while gender, avatar and desc may be null.
 */
package com.galnevex.dalravex.data.identity.source.remote

import com.galnevex.dalravex.data.model.ApiResponse
import identity.model.IdentitySettingDto

/**
 * Gender travels as a nullable Integer code here.
 */
interface IdentityRemoteSource {
    suspend fun queryIdentitySetting(id: Long): ApiResponse<IdentitySettingDto>

    suspend fun updateIdentitySetting(
        id: Long,
        name: String,
        gender: Int?,
        avatar: String?,
        desc: String?
    ): ApiResponse<Unit>
}
