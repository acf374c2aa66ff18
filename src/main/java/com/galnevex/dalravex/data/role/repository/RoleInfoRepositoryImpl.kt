/*
 * Fetches role data remotely and turns each response, inside a flow, into a Result or
 * DalraVexResult. On success it hands a local save of the mapped character entities to launchSafe
 * before returning the success value. The local save, the local lookup by id and the session
 * creation each delegate to one data source. remoteDataSource is internal so that the action
 * classes in this package can call it directly.
 */
package com.galnevex.dalravex.data.role.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.RoleInfoDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.message.source.remote.MessageRemoteDataSource
import com.galnevex.dalravex.data.role.source.local.RoleLocalDataSource
import com.galnevex.dalravex.data.role.source.remote.RoleRemoteDataSource
import kotlinx.coroutines.flow.Flow
import app.data.mapper.fromRoleInfo
import app.data.mapper.fromRoleInfoDetail

/**
 * 角色信息Repository实现
 *
 */
class RoleInfoRepositoryImpl(
    private val localDataSource: RoleLocalDataSource,
    internal val remoteDataSource: RoleRemoteDataSource,
    private val messageDataSource: MessageRemoteDataSource,
) : BaseRepository(), RoleRepository {

    /**
     * 根据IDs获取角色列表
     */
    override fun batchGetRoleInfo(ids: List<Long>): Flow<Result<List<RoleInfo>>> =
        executeRepositoryApiCall(
            call = { remoteDataSource.batchGetRoleInfo(ids) }
        ) { response ->
            val data = response.data
            // A null payload counts as a failure even when isSuccess is true.
            if (response.isSuccess && data != null) {
                // 保存到本地
                launchSafe {
                    // Each RoleInfo maps to one CharacterEntity.
                    saveCharacterInfoToLocal(data.map { it.fromRoleInfo() })
                }
                Result.success(data)
            } else {
                // Example: code 404 with msg "not found" gives the message "(404) not found", and
                // a null code or msg prints as "null".
                Result.failure(Throwable("(${response.code}) ${response.msg}"))
            }
        }

    /**
     * 获取角色详情（使用 executeRepositoryApiCallWithDalraVexResult）
     */
    override fun observeRole(id: Long): Flow<DalraVexResult<RoleInfoDetail>> =
        executeRepositoryApiCallWithDalraVexResult(
            call = { remoteDataSource.getRoleInfoDetail(id) }
        ) { response ->
            val data = response.data
            if (response.isSuccess && data != null) {
                // 保存到本地
                launchSafe {
                    saveCharacterInfoToLocal(listOf(data.fromRoleInfoDetail()))
                }
                DalraVexResult.Success(data, "")
            } else {
                // A null code falls back to -1.
                DalraVexResult.failure(response.code ?: -1, response.msg)
            }
        }

    /**
     * GetRoleInfoSaveAction also calls this, so both paths share the same local save.
     */
    suspend fun saveCharacterInfoToLocal(characters: List<CharacterEntity>) =
        localDataSource.saveCharacterInfoToLocal(characters)

    /**
     * Reads from the local source only, with no remote fetch here.
     */
    override suspend fun getRoleById(id: Long) =
        localDataSource.getCharacterInfo(id)

    // 不强制新建：已有会话时返回当前会话
    override suspend fun startChat(characterId: Long) =
        messageDataSource.createSession(characterId, 0L, 0, false)
}
