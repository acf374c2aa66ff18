package com.galnevex.dalravex.data.invite.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.InviteInfo
import invite.InviteDataSource
import kotlinx.coroutines.flow.Flow

/**
 * 邀请仓库实现
 */

class InviteRepositoryImpl(
    private val inviteDataSource: InviteDataSource
) : BaseRepository(), InviteRepository {

    /**
     * Callers get the data source's ApiResponse wrapped by request as a Flow of Result.
     */
    override fun getInviteInfo(): Flow<Result<InviteInfo>> = request {
        inviteDataSource.getInviteInfo()
    }
}
