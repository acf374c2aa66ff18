/*
 * Declares the identity setting calls as Flows of Result wrapping ApiResponse: a lookup by id, and
 * a submit of name, gender and description that, unlike the remote update, takes no avatar.
 */
package com.galnevex.dalravex.data.identity.repository

import app.data.mapper.Gender
import com.galnevex.dalravex.data.model.ApiResponse
import identity.model.IdentitySettingDto
import kotlinx.coroutines.flow.Flow

/**
 * Identity data exposed as Flows rather than one-shot results.
 */
interface IdentityRepository {
    fun observeUserById(id: Long): Flow<Result<ApiResponse<IdentitySettingDto>>>

    /**
     * Takes a Gender value, whereas the remote source takes a nullable integer code.
     */
    fun loginWithCredentials(id: Long, name: String, gender: Gender, desc: String): Flow<Result<ApiResponse<Unit>>>
}
