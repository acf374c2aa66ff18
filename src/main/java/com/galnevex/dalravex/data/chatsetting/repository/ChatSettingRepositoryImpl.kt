package com.galnevex.dalravex.data.chatsetting.repository

import chatsetting.ChatSettingRemoteDataSource
import com.galnevex.dalravex.architecture.repository.BaseRepository

class ChatSettingRepositoryImpl(
    private val remoteDataSource: ChatSettingRemoteDataSource
) : BaseRepository(), ChatSettingRepository {
    /**
     * Passes the flag straight through as the remote call's enabled value, with the request run
     * inside flowRequest.
     */
    override fun updateAiUpvoteConfig(show: Boolean) =
        flowRequest { remoteDataSource.updateAiUpvoteConfig(show) }
}
