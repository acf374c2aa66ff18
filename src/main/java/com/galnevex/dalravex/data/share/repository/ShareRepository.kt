/*
 * Hands callers the ShareContentResponse inside Result, without the ApiResponse envelope that
 * ShareRemoteDataSource returns.
 */
package com.galnevex.dalravex.data.share.repository

import com.galnevex.dalravex.data.model.ShareContentResponse
import kotlinx.coroutines.flow.Flow

interface ShareRepository {
    /**
     * The share card content of one character.
     */
    fun getShareInfo(characterId: Long): Flow<Result<ShareContentResponse>>
}
