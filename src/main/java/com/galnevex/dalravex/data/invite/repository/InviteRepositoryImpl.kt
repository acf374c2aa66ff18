/*
 * Exposes invite info as a Flow of Result by passing the remote data source's suspend fetch to the
 * inherited request helper.
 */
package com.galnevex.dalravex.data.invite.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.invite.source.remote.InviteDataSource
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.InviteInfo
import kotlinx.coroutines.flow.Flow

/**
 * 邀请仓库实现
 */

class InviteRepositoryImpl(
    private val inviteDataSource: InviteDataSource
) : BaseRepository(), InviteRepository {

    /**
     * The emitted response can itself be an error, since the data source returns a failed
     * ApiResponse instead of throwing.
     */
    override fun observeInvites(): Flow<Result<ApiResponse<InviteInfo>>> = request {
        inviteDataSource.getInviteInfo()
    }
}
