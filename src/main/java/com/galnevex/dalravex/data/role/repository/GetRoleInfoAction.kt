/*
 * Holds a role id and, when invoked, fetches that role's info from the remote source.
 */
package com.galnevex.dalravex.data.role.repository

/**
 * getRoleInfo 的 apiCall lambda，仅依赖 RoleRemoteDataSource
 */
internal class GetRoleInfoAction(
    private val impl: RoleInfoRepositoryImpl,
    private val id: Long
) {
    suspend operator fun invoke() = impl.remoteDataSource.getRoleInfo(id)
}
