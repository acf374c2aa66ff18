/*
 * Maps the held response's role data to one character entity and saves it locally when invoked.
 */
package com.galnevex.dalravex.data.role.repository

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.RoleInfo
import app.data.mapper.fromRoleInfo

/**
 * getRoleInfo 的 saveCall lambda，仅依赖 saveCharacterInfoToLocal
 */
internal class GetRoleInfoSaveAction(
    private val impl: RoleInfoRepositoryImpl,
    private val entity: ApiResponse<RoleInfo>
) {
    suspend operator fun invoke() {
        // The data must be non-null here, since the !! throws otherwise.
        impl.saveCharacterInfoToLocal(listOf(entity.data!!.fromRoleInfo()))
    }
}
