package com.galnevex.dalravex.data.identity.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.identity.source.remote.IdentityRemoteSource
import com.galnevex.dalravex.data.model.ApiResponse
import identity.model.IdentitySettingDto
import kotlinx.coroutines.flow.Flow
import app.data.mapper.Gender

/**
 * Every call is wrapped by requestFlow from BaseRepository, so callers always receive a Flow of
 * ApiResponse.
 */
class IdentityRepositoryImpl(
    private val remoteDataSource: IdentityRemoteSource,
) : BaseRepository(), IdentityRepository {

    override fun getIdentitySetting(id: Long): Flow<ApiResponse<IdentitySettingDto>> = requestFlow({
        remoteDataSource.queryIdentitySetting(id)
    })

    override fun saveIdentitySetting(
        id: Long,
        name: String,
        gender: Gender,
        otherSetting: String
    ): Flow<ApiResponse<Unit>> = requestFlow({
        // avatar is always sent as null and otherSetting travels as desc, so this call never
        // supplies an avatar.
        remoteDataSource.updateIdentitySetting(
            id = id,
            name = name,
            gender = Gender.toCode(gender),
            avatar = null,
            desc = otherSetting,
        )
    })
}
