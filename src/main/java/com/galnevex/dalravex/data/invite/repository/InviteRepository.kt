/*
 * Declares the invite info fetch as a Flow of Result wrapping an ApiResponse of InviteInfo.
 */
package com.galnevex.dalravex.data.invite.repository

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.InviteInfo
import kotlinx.coroutines.flow.Flow

interface InviteRepository {
    fun observeInvites(): Flow<Result<ApiResponse<InviteInfo>>>
}
