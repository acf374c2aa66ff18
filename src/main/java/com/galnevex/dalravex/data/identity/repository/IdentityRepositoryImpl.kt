package com.galnevex.dalravex.data.identity.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.identity.source.remote.IdentityRemoteSource
import com.galnevex.dalravex.data.model.ApiResponse
import identity.model.IdentitySettingDto
import kotlinx.coroutines.flow.Flow
import app.data.mapper.Gender

/**
 * Every call is wrapped by request from BaseRepository, so callers always receive a Flow of
 * Result of ApiResponse.
 */
class IdentityRepositoryImpl(
    private val remoteDataSource: IdentityRemoteSource,
) : BaseRepository(), IdentityRepository {

    override fun observeUserById(id: Long): Flow<Result<ApiResponse<IdentitySettingDto>>> = request {
        remoteDataSource.queryIdentitySetting(id)
    }

    override fun loginWithCredentials(
        id: Long,
        name: String,
        gender: Gender,
        desc: String
    ): Flow<Result<ApiResponse<Unit>>> = request {
        // avatar is always sent as null, so this call never
        // supplies an avatar.
        remoteDataSource.updateIdentitySetting(
            id = id,
            name = name,
            gender = Gender.toCode(gender),
            avatar = null,
            desc = desc,
        )
    }
}
