/*
 * Declares the three character requests: one summary, a batch of summaries from a list of ids, and
 * one detail. Each returns the raw ApiResponse with no Result around it.
 */
package com.galnevex.dalravex.data.role.source.remote

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.RoleInfoDetail

interface RoleRemoteDataSource {
    suspend fun getRoleInfo(characterId: Long): ApiResponse<RoleInfo>

    suspend fun batchGetRoleInfo(characterIds: List<Long>): ApiResponse<List<RoleInfo>>

    suspend fun getRoleInfoDetail(characterId: Long): ApiResponse<RoleInfoDetail>
}
