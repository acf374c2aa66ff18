/*
 * Fetches share content for one character from the remote data source and exposes it as a Flow of
 * Result by handing both the call and an unwrap step to executeRepositoryOperation. The unwrap
 * step passes on only a successful response that carries data.
 */
package com.galnevex.dalravex.data.share.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.ShareContentResponse
import com.galnevex.dalravex.data.share.source.remote.ShareRemoteDataSource
import kotlinx.coroutines.flow.Flow

/**
 * 分享仓库实现
 */
internal class ShareRepositoryImpl(
    private val remoteDataSource: ShareRemoteDataSource,
) : ShareRepository, BaseRepository() {

    override fun getShareInfo(characterId: Long): Flow<Result<ShareContentResponse>> {
        return executeRepositoryOperation(
            call = { remoteDataSource.getShareContent(characterId) },
            transform = { response -> response.unwrapShareContent() },
        )
    }

    private fun ApiResponse<ShareContentResponse>.unwrapShareContent(): ShareContentResponse {
        if (!isSuccess || data == null) {
            // The server's msg becomes the exception message when present; otherwise a fixed
            // fallback text is used.
            throw Exception(msg ?: "获取分享内容失败")
        }
        return data
    }
}
