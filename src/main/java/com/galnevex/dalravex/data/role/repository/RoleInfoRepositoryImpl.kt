package com.galnevex.dalravex.data.role.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.CharacterInfo
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.RoleInfoDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import j5.MessageDataSource
import kotlinx.coroutines.flow.Flow
import app.data.mapper.CharacterMappers
import q5.RoleLocalDataSource
import q5.RoleRemoteDataSource

/**
 * 角色信息Repository实现
 *
 */
class RoleInfoRepositoryImpl(
    private val localDataSource: RoleLocalDataSource,
    internal val remoteDataSource: RoleRemoteDataSource,
    private val messageDataSource: MessageDataSource,
) : BaseRepository(), RoleRepository {

    /**
     * 根据IDs获取角色列表
     */
    override fun batchGetRoleInfo(roleIdList: List<Long>): Flow<Result<List<RoleInfo>>> =
        executeRepositoryApiCall(
            apiCall = { remoteDataSource.fetchRoles(roleIdList) }
        ) { response ->
            val data = response.data
            // Success needs both the success flag and non-null data; a success response without
            // data is reported as a failure.
            if (response.isSuccess && data != null) {
                // 保存到本地
                launchSafe {
                    // The save is handed to launchSafe rather than awaited here, so the result
                    // below is emitted without waiting for it.
                    saveCharacterInfoToLocal(data.map { CharacterMappers.fromRoleInfo(it) })
                }
                Result.success(data)
            } else {
                // The message puts the code first, e.g. code 500 with msg "busy" gives "(500)
                // busy".
                Result.failure(Throwable("(${response.code}) ${response.msg}"))
            }
        }

    // 清除该角色的消息，其余参数使用默认值
    override suspend fun getRoleById(roleId: Long) =
        messageDataSource.clearRoleMessages(roleId, notify = false)

    /**
     * 获取角色详情（使用 executeRepositoryApiCallWithDalraVexResult）
     */
    override fun getRoleInfoDetail(id: Long): Flow<DalraVexResult<RoleInfoDetail>> =
        executeRepositoryApiCallWithDalraVexResult(
            apiCall = { remoteDataSource.fetchRoleDetail(id) }
        ) { response ->
            val data = response.data
            if (response.isSuccess && data != null) {
                // 保存到本地
                launchSafe {
                    saveCharacterInfoToLocal(listOf(CharacterMappers.fromRoleInfoDetail(data)))
                }
                DalraVexResult.Success(data, "")
            } else {
                // A missing code is reported as -1.
                DalraVexResult.failure(response.code ?: -1, response.msg)
            }
        }

    /**
     * Not private, because GetRoleInfoSaveAction calls it from outside this class.
     */
    suspend fun saveCharacterInfoToLocal(characters: List<CharacterInfo>) =
        localDataSource.saveCharacters(characters)

    override suspend fun getLocalCharacterInfo(roleId: Long) =
        localDataSource.selectCharacter(roleId)

}
