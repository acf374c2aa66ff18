package com.galnevex.dalravex.data.chatsetting.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.chatsetting.source.remote.ChatSettingRemoteDataSource

class ChatSettingRepositoryImpl(
    private val remoteDataSource: ChatSettingRemoteDataSource
) : BaseRepository(), ChatSettingRepository {
    /**
     * Passes the flag straight through as the remote call's enabled value, with the request run
     * inside request.
     */
    override fun observeShowAiUpvote(show: Boolean) =
        request { remoteDataSource.updateAiUpvoteConfig(show) }
}
