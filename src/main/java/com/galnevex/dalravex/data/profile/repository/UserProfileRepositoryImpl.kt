/*
 * Updates the user profile by delegating to the remote data source inside the request helper
 * inherited from BaseRepository, which produces the returned flow.
 */
package com.galnevex.dalravex.data.profile.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.ApiResponse
import kotlinx.coroutines.flow.Flow
import app.data.mapper.Gender
import remote.UserProfileRemoteDataSource

class UserProfileRepositoryImpl(
    private val remoteDataSource: UserProfileRemoteDataSource
) : BaseRepository(), ProfileRepository {
    override fun updateProfile(
        nickname: String,
        gender: Gender,
        avatar: String?
    ): Flow<Result<ApiResponse<Unit>>> = request {
        remoteDataSource.updateUserProfile(
            nickname = nickname,
            gender = Gender.toCode(gender),
            avatar = avatar
        )
    }
}
