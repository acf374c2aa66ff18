/*
 * Declares access to characters, combining a local cache of CharacterEntity rows with remote
 * RoleInfo and RoleInfoDetail data. The cache read suspends and returns Result, the network-backed
 * reads are Flows, and starting a chat suspends and returns DalraVexResult.
 */
package com.galnevex.dalravex.data.role.repository

import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.RoleInfoDetail
import kotlinx.coroutines.flow.Flow

interface RoleRepository {
    /**
     * The character as cached locally; a failure when it is not cached.
     */
    suspend fun getRoleById(id: Long): Result<CharacterEntity>

    /**
     * Fetches several characters and caches them locally.
     */
    fun batchGetRoleInfo(ids: List<Long>): Flow<Result<List<RoleInfo>>>

    /**
     * Fetches the character's detail and caches it locally.
     */
    fun observeRole(id: Long): Flow<DalraVexResult<RoleInfoDetail>>

    /**
     * Opens the chat with the character: its current session, or a new one when it has none. The
     * result holds the session id and whether the session is new.
     */
    suspend fun startChat(characterId: Long): DalraVexResult<Pair<String, Boolean>>
}
