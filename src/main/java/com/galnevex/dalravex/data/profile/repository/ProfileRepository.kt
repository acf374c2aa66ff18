/*
 * Declares the profile update contract, returning a flow that wraps the server reply in a Result.
 */
package com.galnevex.dalravex.data.profile.repository

import com.galnevex.dalravex.data.model.ApiResponse
import kotlinx.coroutines.flow.Flow
import app.data.mapper.Gender

interface ProfileRepository {
    fun updateProfile(
        nickname: String,
        gender: Gender,
        avatar: String?
    ): Flow<Result<ApiResponse<Unit>>>
}
