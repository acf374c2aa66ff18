/*
 * Declares one parameterless suspend call that returns InviteInfo inside an ApiResponse.
 */
package com.galnevex.dalravex.data.invite.source.remote

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.InviteInfo

/**
 * 邀请远程数据源
 */
interface InviteDataSource {
    suspend fun getInviteInfo(): ApiResponse<InviteInfo>
}
