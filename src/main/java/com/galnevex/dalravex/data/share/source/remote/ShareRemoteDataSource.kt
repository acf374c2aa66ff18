/*
 * One suspend request for a character's share content, returned in the raw ApiResponse envelope.
 */
package com.galnevex.dalravex.data.share.source.remote

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.ShareContentResponse

interface ShareRemoteDataSource {
    suspend fun getShareContent(characterId: Long): ApiResponse<ShareContentResponse>
}
